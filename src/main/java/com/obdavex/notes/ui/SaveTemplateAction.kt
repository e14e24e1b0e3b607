/*
 * Saves a template through the store. An existing template is copied with the new name and trimmed
 * instruction; otherwise a new Template is built from them.
 */
package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.NotebookStore
import com.obdavex.notes.data.Template

internal suspend fun saveTemplateAction(store: NotebookStore, existing: Template?, name: String, instruction: MutableState<String>) {
    // The instruction is trimmed in both branches, so surrounding whitespace is never stored.
    store.saveTemplate(
            existing?.copy(name = name, instruction = instruction.value.trim())
                ?: Template(0L, name, instruction.value.trim(), 0L),
    )
}
