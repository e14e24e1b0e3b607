package com.obdavex.notes.study

import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryState

/**
 * Marks a reply failed, storing the failure text as its content.
 */
internal class FailTurnCommit(
    private val generator: Generator,
    private val reply: Entry,
    private val failure: String,
) {
    /**
     * Same store call as cancellation; only the content text and the FAILED state differ.
     */
    suspend operator fun invoke() = generator.store.commitReply(reply.id, failure, EntryState.FAILED)
}
