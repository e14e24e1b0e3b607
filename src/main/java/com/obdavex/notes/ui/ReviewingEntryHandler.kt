package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState

/** Opens the add-to-review dialog for a reply. */
class ReviewingEntryHandler(private val reviewingEntryIdDelegate: MutableState<Long?>) : (Long) -> Unit {
    override fun invoke(replyId: Long) {
        reviewingEntryIdDelegate.value = replyId
    }
}
