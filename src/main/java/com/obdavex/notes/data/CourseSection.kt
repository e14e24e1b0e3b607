package com.obdavex.notes.data

/** One parsed section of a notebook's course document, in document order. */
data class CourseSection(
    val id: Long,
    val notebookId: Long,
    val ordinal: Int,
    val headingPath: String,
    val markdown: String,
)
