/*
 * Reads the primary colour of the current Material theme, so it follows theme changes.
 */
package com.obdavex.notes.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The highlight colour for the active row. */
val accentColor: Color
    @Composable get() = MaterialTheme.colorScheme.primary
