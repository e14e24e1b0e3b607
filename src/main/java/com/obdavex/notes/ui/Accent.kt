package com.obdavex.notes.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Rotating notebook accents — indigo, sea, blush — mapped
 * onto the M3 containers.
 */
enum class Accent {
    /**
     * Order matters: of() picks by position, so reordering or adding entries changes the accents
     * of existing ids.
     */
    INDIGO,
    SEA,
    BLUSH,
    ;

    val container: Color
        @Composable get() = when (this) {
            INDIGO -> MaterialTheme.colorScheme.primaryContainer
            SEA -> MaterialTheme.colorScheme.secondaryContainer
            BLUSH -> MaterialTheme.colorScheme.tertiaryContainer
        }
    val content: Color
        @Composable get() = when (this) {
            INDIGO -> MaterialTheme.colorScheme.onPrimaryContainer
            SEA -> MaterialTheme.colorScheme.onSecondaryContainer
            BLUSH -> MaterialTheme.colorScheme.onTertiaryContainer
        }

    /**
     * With three entries, of(-1) is BLUSH since -1.mod(3) is 2, and of(4) is SEA.
     */
    companion object {
        // Floored modulo so negative ids still pick a valid accent.
        fun of(id: Long): Accent = Accent.entries[id.mod(Accent.entries.size.toLong()).toInt()]
    }
}
