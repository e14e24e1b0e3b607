/*
 * A callback that stores its notebook's id in the shared editingId state when invoked.
 */
package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.Notebook

internal class SetEditingIdAction(
    private val editingId: MutableState<Long?>,
    private val notebook: Notebook
) : () -> Unit {
    override fun invoke() {
        editingId.value = notebook.id
    }
}
