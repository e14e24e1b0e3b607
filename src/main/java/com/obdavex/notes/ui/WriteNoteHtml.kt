/*
 * Writes the note's HTML to a user-chosen document URI through the content resolver.
 */
package com.obdavex.notes.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.State
import com.obdavex.notes.data.Entry

internal fun writeNoteHtml(context: Context, uri: Uri, notebookName: String, lessonName: String, noteState: State<Entry?>) {
    // A null stream throws here; use closes the stream even when write fails.
    context.contentResolver.openOutputStream(uri)!!.use { it.write(noteHtml(notebookName, lessonName, context, noteState).toByteArray()) }
}
