/*
 * Deletes a note and navigates back only when deletion succeeded.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.NotebookStore

internal suspend fun deleteNoteAndGoBack(store: NotebookStore, noteId: Long, onBack: () -> Unit) {
    // A false result from deleteNote leaves the user on the current screen.
    if (store.deleteNote(noteId)) onBack()
}
