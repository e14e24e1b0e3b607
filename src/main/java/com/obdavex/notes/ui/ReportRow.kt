/*
 * Lays out one clickable list row: a 40 dp picture, then a title and a subtitle, each cut to one
 * line with an ellipsis. The caller supplies the modifier, the title colour and the icon; the row
 * itself adds only the selection tint, click handling and padding.
 */
package com.obdavex.notes.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** A clickable list row: picture, title and a one-line subtitle; a selected row is tinted. */
@Composable
fun ReportRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    titleColor: Color,
    @DrawableRes leadingIcon: Int,
) {
    // The background comes before clickable, so the tint fills the whole row and the ripple draws
    // over it. Padding comes last, so the click area includes the padded edges.
    Row(
        modifier = modifier
            .background(if (selected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(start = 16.dp, top = 10.dp, end = 4.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The picture has no content description, so accessibility services read only the title
        // and subtitle.
        Image(painterResource(leadingIcon), contentDescription = null, modifier = Modifier.size(40.dp))
        Column {
            Text(title, style = MaterialTheme.typography.titleMedium, color = titleColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
