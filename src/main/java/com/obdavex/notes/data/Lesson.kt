package com.obdavex.notes.data

/** One lesson of a notebook; ordinal counts 1, 2, 3... within the notebook. */
data class Lesson(
    val id: Long,
    val notebookId: Long,
    val title: String,
    val ordinal: Int,
    val createdAt: Long,
)
