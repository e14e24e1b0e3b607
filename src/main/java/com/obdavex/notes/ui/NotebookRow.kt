/*
 * Draws one notebook as a tappable card: tapping anywhere on the surface calls onOpen, while a
 * trailing overflow button opens a small menu for edit and delete. The only local state is the
 * menu's open flag. It is kept with remember, so it survives recomposition but not leaving the
 * composition. Each menu item closes the menu before calling its callback, so the menu is already
 * dismissed when the caller reacts, for example by showing a dialog or removing the row.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.data.Notebook
import com.obdavex.notes.data.NotebookKind

/** One notebook card: opens on tap; edit and delete sit in its menu. */
@Composable
internal fun NotebookRow(notebook: Notebook, courseName: String?, onOpen: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit) {
    val context = LocalContext.current
    // False on first composition; the overflow icon sets it true, and dismissal or either menu
    // item sets it false.
    var menu by remember { mutableStateOf(false) }
    Surface(
        onClick = onOpen,
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface,
        border = softBorder(),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp).fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier.padding(start = 14.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Course notebooks get the book icon and every other kind gets the pencil. The accent
            // takes only the notebook id as input, so the name plays no part in it.
            IconBadge(
                resId = if (notebook.kind == NotebookKind.COURSE) R.drawable.ic_book else R.drawable.ic_pencil,
                accent = Accent.of(notebook.id),
            )
            // Weight 1 gives the text column all the width left after the badge and the overflow
            // button, which keeps the button at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(notebook.name, style = MaterialTheme.typography.titleMedium)
                // The course line is drawn only when the caller passes a name; null hides it
                // entirely rather than leaving an empty line.
                if (courseName != null) {
                    Text(
                        context.getString(R.string.linked_course, courseName),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The Box anchors the DropdownMenu to the overflow icon, so the menu opens beside that
            // icon and not elsewhere in the row.
            Box(contentAlignment = Alignment.TopStart) {
                ActionIcon(R.drawable.ic_more, context.getString(R.string.more_options)) { menu = true }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    DropdownMenuItem(
                        text = { Text(context.getString(R.string.edit)) },
                        onClick = {
                            menu = false
                            onEdit()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text(context.getString(R.string.delete)) },
                        onClick = {
                            menu = false
                            onDelete()
                        },
                    )
                }
            }
        }
    }
}
