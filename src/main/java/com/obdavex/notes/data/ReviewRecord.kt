package com.obdavex.notes.data

/** A review card of a notebook, optionally made from an entry. */
data class ReviewRecord(
    val id: Long,
    val notebookId: Long,
    val title: String,
    val summary: String,
    val status: ReviewStatus,
    val sourceEntryId: Long?,
    val createdAt: Long,
)
