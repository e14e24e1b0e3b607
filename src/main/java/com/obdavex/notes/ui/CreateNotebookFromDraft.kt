/*
 * Creates a notebook from a draft's name and course link, then copies the draft's default template
 * onto it.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.Notebook
import com.obdavex.notes.data.NotebookKind
import com.obdavex.notes.data.NotebookStore

internal suspend fun createNotebookFromDraft(store: NotebookStore, kind: NotebookKind, draft: Notebook) {
    // A null result from createNotebook ends the call before any template update.
    val created = store.createNotebook(kind, draft.name, draft.linkedCourseId) ?: return
    if (draft.defaultTemplateId != null) {
        store.updateNotebook(created.copy(defaultTemplateId = draft.defaultTemplateId))
    }
}
