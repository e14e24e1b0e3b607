/*
 * A callback object that passes its stored notebook to onOpen when invoked.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.Notebook

internal class OpenNotebookAction(private val onOpen: (Notebook) -> Unit, private val notebook: Notebook) : () -> Unit {
    override fun invoke() = onOpen(notebook)
}
