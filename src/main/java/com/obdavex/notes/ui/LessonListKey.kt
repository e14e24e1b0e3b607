package com.obdavex.notes.ui

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key for the lesson list of a notebook. */
@Serializable
data class LessonListKey(val notebookId: Long) : NavKey
