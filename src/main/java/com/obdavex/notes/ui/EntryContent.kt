package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryState
import java.io.File

/** An entry's text with its formulas, or the waiting line of a pending reply, then its photos. */
@Composable
fun EntryContent(entry: Entry, context: Context) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (entry.state == EntryState.PENDING && entry.text.isEmpty()) {
            Text(context.getString(R.string.reply_pending), style = MaterialTheme.typography.bodyMedium)
        } else if (entry.text.isNotEmpty()) {
            MathContent(entry.text, markdown = true)
        }
        if (entry.images.isNotEmpty()) {
            val files = remember(entry.images) { entry.images.map { File(context.filesDir, "photos/$it") } }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(files.size, itemContent = EntryFileItem(files))
            }
        }
    }
}
