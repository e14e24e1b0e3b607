/*
 * Renders one review record in a lazy list: it takes the record at index and hands it to
 * ReviewRecordCard, building each card callback from that record plus the shared scope, store,
 * context and state holders.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.NotebookStore
import com.obdavex.notes.data.ReviewRecord
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.CourseReviewItem(
    index: Int,
    items: List<ReviewRecord>,
    scope: CoroutineScope,
    store: NotebookStore,
    notebookId: Long,
    notice: MutableState<String?>,
    context: Context,
    editingRecordId: MutableState<Long?>,
    deletingId: MutableState<Long?>,
    onNavigateToSource: (ReviewSourceDestination) -> Unit,
) {
    // items[index] throws IndexOutOfBoundsException when index is outside the list, so index must
    // come from this same list.
    val record = items[index]
    ReviewRecordCard(
        record = record,
        onToggleMastered = ReviewStatusChangeHandler(scope, store, notebookId, record, context, notice),
        onEdit = EditingRecordSetter(record, editingRecordId),
        onDelete = DeletingRecordSetter(record, deletingId),
        onOpenSource = NavigateToSourceAction(record, scope, store, onNavigateToSource, context, notice),
    )
}
