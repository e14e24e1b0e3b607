package com.obdavex.notes.ui

import com.obdavex.notes.data.NotebookStore

/** Persists the deletion of a lesson. */
private suspend fun deleteLessonAction(store: NotebookStore, id: Long) {
    // Must run in a coroutine; any exception from the store reaches the caller.
    store.deleteLesson(id)
}
