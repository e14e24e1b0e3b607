/*
 * Closes out a reply as cancelled, saving localized cancellation text as its content.
 */
package com.obdavex.notes.study

import com.obdavex.notes.R
import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryState

/**
 * Marks a reply cancelled.
 */
internal class CancelTurnCommit(
    private val generator: Generator,
    private val reply: Entry,
) {
    /**
     * Suspends until the store's commit returns, and passes its result back.
     */
    suspend operator fun invoke() = generator.store.commitReply(
        reply.id, generator.context.getString(R.string.cancelled), EntryState.CANCELLED,
    )
}
