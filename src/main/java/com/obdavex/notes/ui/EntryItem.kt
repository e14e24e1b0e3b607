/*
 * Renders one plain entry of a lazy list as a clickable surface card whose body is EntryContent;
 * tapping it passes that entry to onOpenNote, and the click lambda is rebuilt only when onOpenNote
 * or the entry changes.
 */
package com.obdavex.notes.ui

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obdavex.notes.data.Entry

class EntryItem(
    val items: List<Entry>,
    val onOpenNote: (Entry) -> Unit,
    val context: Context
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        val entry = items[index]
        // The 840dp cap applies before padding, so the 12dp horizontal padding sits inside it and
        // content is at most 816dp wide.
        Surface(
            onClick = remember(onOpenNote, entry) { { onOpenNote(entry) } },
            modifier = Modifier.widthIn(max = 840.dp).fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surface,
            border = softBorder(),
            content = {
                EntryContent(
                    entry = entry,
                    context = context
                )
            }
        )
    }
}
