/*
 * A callback that stores its notebook's id in the shared deletingId state when invoked.
 */
package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.Notebook

internal class SetDeletingIdAction(
    private val deletingId: MutableState<Long?>,
    private val notebook: Notebook
) : () -> Unit {
    override fun invoke() {
        deletingId.value = notebook.id
    }
}
