package com.obdavex.notes.ui

import com.obdavex.notes.data.NotebookStore

/** Persists a rename for a lesson. */
private suspend fun renameLessonAction(store: NotebookStore, id: Long, title: String) {
    // The title is not checked here; empty or blank titles reach the store unchanged.
    store.renameLesson(id, title)
}
