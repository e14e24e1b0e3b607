package com.obdavex.notes.ui

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key for a single lesson of a notebook. */
// focusEntryId, when non-null, names the entry the lesson screen should focus.
@Serializable
data class LessonKey(
    val notebookId: Long,
    val lessonId: Long,
    val focusEntryId: Long? = null,
) : NavKey
