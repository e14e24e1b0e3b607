package com.obdavex.notes.ui

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key for the review cards of a notebook. */
@Serializable
data class ReviewListKey(val notebookId: Long) : NavKey
