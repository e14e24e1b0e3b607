/*
 * Holds one notebook's markdown text, its revision number and an enabled flag.
 */
package com.obdavex.notes.data

data class CourseDocument(
    val id: Long,
    val notebookId: Long,
    val markdown: String,
    val revision: Long,
    val enabled: Boolean = true,
)
