/*
 * Draws a centered, bordered card with an illustration, a title and a body text; demoMode chooses
 * between the short and the full welcome text.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R

/** Greeting in the empty detail pane; demo mode (study off) gives the short text. */
@Composable
fun WelcomeCard(demoMode: Boolean) {
    val context = LocalContext.current
    // widthIn caps the card at 420dp on wide panes, and the outer padding keeps 24dp of space
    // around it. The border comes from softBorder, so it matches the other cards.
    Surface(
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surface,
        border = softBorder(),
        modifier = Modifier.widthIn(max = 420.dp).padding(24.dp),
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The image has a content description, so screen readers announce it instead of
            // skipping it.
            Image(
                painterResource(R.drawable.whale_02_01),
                contentDescription = context.getString(R.string.welcome_image),
                modifier = Modifier.size(140.dp),
            )
            Text(context.getString(R.string.welcome_title), style = MaterialTheme.typography.titleLarge)
            // Only this text changes with demoMode; the title and image are the same in both
            // modes. Center alignment keeps a wrapped body under the centered title.
            Text(
                context.getString(if (demoMode) R.string.welcome_short else R.string.welcome_body),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}
