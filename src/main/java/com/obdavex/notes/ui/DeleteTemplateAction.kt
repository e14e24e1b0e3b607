/*
 * Suspends until the store deletes the template with this id.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.NotebookStore

internal suspend fun deleteTemplateAction(store: NotebookStore, id: Long) {
    store.deleteTemplate(id)
}
