/*
 * Serializable navigation key holding a notebook ID and an optional section ID.
 */
package com.obdavex.notes.ui

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * sectionId defaults to null when no section is given.
 */
@Serializable
data class CourseHandbookKey(
    val notebookId: Long,
    val sectionId: Long? = null
) : NavKey
