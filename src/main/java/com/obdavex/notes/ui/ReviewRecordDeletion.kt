/*
 * Deletes one review record from the notebook and sets a failure notice when the store returns
 * false.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obdavex.notes.R
import com.obdavex.notes.data.NotebookStore

internal suspend fun deleteReviewRecordAndReport(
    store: NotebookStore,
    notebookId: Long,
    id: Long,
    context: Context,
    noticeState: MutableState<String?>,
    deletingIdState: MutableState<Long?>,
) {
    val deleted = store.deleteReviewRecord(notebookId, id)
    if (!deleted) noticeState.value = context.getString(R.string.delete_failed)
    // This is reset after either outcome, not only after success.
    deletingIdState.value = null
}
