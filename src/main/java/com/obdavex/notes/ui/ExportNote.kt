package com.obdavex.notes.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obdavex.notes.R
import com.obdavex.notes.data.Entry
import com.obdavex.notes.app
import com.obdavex.notes.support.DiagnosticOperation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportNote(context: Context, uri: Uri, notebookName: String, lessonName: String, noteState: State<Entry?>, messageState: MutableState<String>) {
    // Writing runs on the IO dispatcher, and any exception, including a null output stream, is
    // recorded and reported as an export failure; cancellation is passed on.
    runCatching { withContext(Dispatchers.IO) { writeNoteHtml(context, uri, notebookName, lessonName, noteState) } }
        .onSuccess { setNoteMessage(messageState, context.getString(R.string.exported)) }
        .onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            context.app.diagnostics.recordFailure(DiagnosticOperation.NOTE_EXPORT, throwable)
            setNoteMessage(messageState, context.getString(R.string.export_failed))
        }
}
