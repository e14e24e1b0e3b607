package com.obdavex.notes.ui

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** The help and feedback page; no arguments, single instance. */
@Serializable
data object SupportKey : NavKey
