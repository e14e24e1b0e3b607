/*
 * Deletes the notebook with the given id through the store.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.NotebookStore

internal suspend fun deleteNotebookById(store: NotebookStore, id: Long) = store.deleteNotebook(id)
