/*
 * Runs state.submit with the save_failed string and onSave, calling onDismiss only when submit
 * returns true.
 */
package com.obdavex.notes.ui

import android.content.Context
import com.obdavex.notes.R

internal suspend fun saveReviewRecordEdit(
    state: ReviewDialogState,
    context: Context,
    onSave: suspend (String, String) -> String?,
    onDismiss: () -> Unit,
) {
    if (state.submit(context.getString(R.string.save_failed), onSave)) onDismiss()
}
