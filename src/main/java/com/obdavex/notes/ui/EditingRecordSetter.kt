/*
 * Invoked as a no-argument callback, it writes the captured record's id into the shared editing-id
 * state.
 */
package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.ReviewRecord

internal class EditingRecordSetter(
    private val record: ReviewRecord,
    private val editingRecordIdState: MutableState<Long?>,
) : () -> Unit {

    override fun invoke() {
        editingRecordIdState.value = record.id
    }
}
