/*
 * Renders the notebook at an index as a row, with its course name and open, edit and delete
 * callbacks.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.obdavex.notes.data.Notebook

@Composable
internal fun LazyItemScope.NotebookItem(
    index: Int,
    items: List<Notebook>,
    onOpen: (Notebook) -> Unit,
    editingId: MutableState<Long?>,
    deletingId: MutableState<Long?>,
    courses: List<Notebook>
) {
    val notebook = items[index]
    // courseName is null if the notebook has no course link or no entry in courses matches it.
    NotebookRow(
        notebook = notebook, courseName = notebook.linkedCourseId?.let { courseId ->
            courses.find { it.id == courseId }?.name
        }, onOpen = remember(onOpen, notebook) { OpenNotebookAction(onOpen = onOpen, notebook = notebook) },
        onEdit = remember(editingId, notebook) {
            // Actions are remembered per state and notebook, so recompositions reuse them until
            // either key changes.
            SetEditingIdAction(
                editingId = editingId, notebook = notebook
            )
        }, onDelete = remember(deletingId, notebook) {
            SetDeletingIdAction(
                deletingId = deletingId, notebook = notebook
            )
        }
    )
}
