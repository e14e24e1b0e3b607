package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.NotebookStore
import com.obdavex.notes.data.ReviewRecord
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyItemScope.CourseReviewItem(
    index: Int,
    items: List<ReviewRecord>,
    scope: CoroutineScope,
    store: NotebookStore,
    notebookId: Long,
    notice: MutableState<String?>,
    context: Context,
    editingRecordId: MutableState<String?>,
    deletingId: MutableState<String?>,
    onNavigateToSource: (ReviewRecord) -> Unit,
) {
    // Throws if index is outside items; each callback below captures this record, so actions
    // always target the row drawn.
    val record = items[index]
    ReviewRecordCard(
        record = record,
        onToggleMastered = { saveRecordAction(scope, store, notebookId, record, context, notice, it) },
        onEdit = { editRecordAction(record, editingRecordId) },
        onDelete = { deleteRecordAction(record, deletingId) },
        onOpenSource = { openSourceAction(record, scope, store, onNavigateToSource, context, notice) },
    )
}
