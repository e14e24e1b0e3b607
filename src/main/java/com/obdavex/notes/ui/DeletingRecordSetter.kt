/*
 * Invoked as a no-argument callback, it writes the captured record's id into the shared
 * deleting-id state.
 */
package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.ReviewRecord

internal class DeletingRecordSetter(
    private val record: ReviewRecord,
    private val deletingIdState: MutableState<Long?>,
) : () -> Unit {

    override fun invoke() {
        deletingIdState.value = record.id
    }
}
