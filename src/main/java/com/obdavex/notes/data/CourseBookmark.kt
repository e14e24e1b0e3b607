/*
 * Holds a bookmark's id, an optional section id and its heading path.
 */
package com.obdavex.notes.data

data class CourseBookmark(
    val id: Long,
    val sectionId: Long?,
    val headingPath: String,
)
