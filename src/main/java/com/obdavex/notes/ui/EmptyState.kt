/*
 * Draws a centred column that stands in for an empty list: a 120 dp picture with no content
 * description, then a centred body line in the muted on-surface-variant colour. Callers pass a
 * drawable resource id and an already resolved string, and the function keeps no state of its own.
 */
package com.obdavex.notes.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** A picture over a short line, shown in place of an empty list. */
@Composable
fun EmptyState(@DrawableRes imageRes: Int, title: String) {
    // Horizontal padding of 32 dp keeps long titles off the screen edges. spacedBy puts 16 dp
    // between the picture and the text only, with nothing added above or below them.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Decorative: the title says what the picture shows.
        Image(painterResource(imageRes), contentDescription = null, modifier = Modifier.size(120.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
