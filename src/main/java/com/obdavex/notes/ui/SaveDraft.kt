/*
 * Writes the edited draft notebook back through the store.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.Notebook
import com.obdavex.notes.data.NotebookStore

internal suspend fun saveDraft(store: NotebookStore, draft: Notebook) = store.updateNotebook(draft)
