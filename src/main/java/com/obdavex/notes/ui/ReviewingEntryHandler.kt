/*
 * Callback that records the reply id in the given state, replacing any earlier id.
 */
package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState

/** Opens the add-to-review dialog for a reply. */
class ReviewingEntryHandler(private val reviewingEntryIdState: MutableState<Long?>) : (Long) -> Unit {
    override fun invoke(replyId: Long) {
        reviewingEntryIdState.value = replyId
    }
}
