/*
 * Saves the edited note text and shows whether the store accepted the update.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obdavex.notes.R
import com.obdavex.notes.data.NotebookStore

internal suspend fun saveNoteText(store: NotebookStore, noteId: Long, context: Context, textState: MutableState<String>, messageState: MutableState<String>) {
    // A null text value is saved as an empty string rather than skipped.
    val updated = store.updateNoteText(noteId, noteTextValue(textState).orEmpty())
    setNoteMessage(messageState, context.getString(if (updated) R.string.saved else R.string.save_failed))
}
