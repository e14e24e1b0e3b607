/*
 * Serializable navigation key that identifies a screen by notebook id and lesson id.
 */
package com.obdavex.notes.ui

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class ArchivedKey(val notebookId: Long, val lessonId: Long) : NavKey
