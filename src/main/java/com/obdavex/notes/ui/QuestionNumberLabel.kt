/*
 * Shows the number n as a small, centered, single-line label that never wraps.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal class QuestionNumberLabel(
    private val n: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = n.toString(),
            modifier = Modifier.defaultMinSize(minWidth = 28.dp).padding(4.dp),
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            softWrap = false,
            maxLines = 1,
        )
    }
}
