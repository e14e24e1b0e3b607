/*
 * Writes the note's HTML into an exports folder under the app cache and returns that file, ready
 * for sharing.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.runtime.State
import com.obdavex.notes.data.Entry
import java.io.File

internal fun exportNoteFile(context: Context, fileName: String, notebookName: String, lessonName: String, noteState: State<Entry?>): File {
    // Creates the folder when absent; an existing file with the same name is overwritten by
    // writeText.
    val dir = File(context.cacheDir, "exports").apply { mkdirs() }
    return dir.resolve(fileName).apply { writeText(noteHtml(notebookName, lessonName, context, noteState)) }
}
