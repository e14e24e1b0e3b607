/*
 * Acts as a status-change callback: each call launches a coroutine that saves the new status for
 * the captured record in the captured notebook, and sets a failure notice if the store returns
 * false.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obdavex.notes.R
import com.obdavex.notes.data.NotebookStore
import com.obdavex.notes.data.ReviewRecord
import com.obdavex.notes.data.ReviewStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReviewStatusChangeHandler(
    private val scope: CoroutineScope,
    private val store: NotebookStore,
    private val notebookId: Long,
    private val record: ReviewRecord,
    private val context: Context,
    private val noticeState: MutableState<String?>,
) : (ReviewStatus) -> Unit {

    override fun invoke(newStatus: ReviewStatus) {
        scope.launch {
            // The id comes from the record captured at construction, so every call updates that
            // same record.
            val saved = store.setReviewStatus(notebookId, record.id, newStatus)
            if (!saved) noticeState.value = context.getString(R.string.save_failed)
        }
    }
}
