/*
 * Shares a note as an HTML attachment: it writes the file to cache, wraps it in a content URI and
 * opens the system chooser. The message state is set only on failure, so a successful share leaves
 * it unchanged.
 */
package com.obdavex.notes.ui

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import com.obdavex.notes.R
import com.obdavex.notes.data.Entry
import com.obdavex.notes.app
import com.obdavex.notes.support.DiagnosticOperation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun shareNote(context: Context, fileName: String, notebookName: String, lessonName: String, noteState: State<Entry?>, messageState: MutableState<String>) {
    // Any failure, whether export, URI lookup or chooser launch, is recorded and shown as a share
    // failure; cancellation is passed on.
    runCatching {
        // Only the file write moves to the IO dispatcher; URI lookup and activity launch run on
        // the caller's dispatcher.
        val file = withContext(Dispatchers.IO) { exportNoteFile(context, fileName, notebookName, lessonName, noteState) }
        // FileProvider throws IllegalArgumentException if the file lies outside its configured
        // paths, which lands in onFailure.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.photos", file)
        // The chooser wraps the send intent, which grants read permission on the URI to the
        // receiving app.
        context.startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/html").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                context.getString(R.string.share_note)
            )
        )
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        context.app.diagnostics.recordFailure(DiagnosticOperation.NOTE_SHARE, throwable)
        setNoteMessage(messageState, context.getString(R.string.share_failed))
    }
}
