/*
 * Shows the localized delete label as plain text; the template card's delete TextButton calls it
 * with its RowScope as the button content.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.obdavex.notes.R

internal class DeleteButtonText(
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
                text = context.getString(R.string.delete),
        )
    }
}
