/*
 * Argument-free serializable navigation key; a data object, so every use is the same instance.
 */
package com.obdavex.notes.ui

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object TemplatesKey : NavKey
