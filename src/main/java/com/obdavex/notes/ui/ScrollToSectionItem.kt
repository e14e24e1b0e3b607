/*
 * Suspending helper that jumps the list to a section's ordinal, using it as the item index.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.lazy.LazyListState
import com.obdavex.notes.data.CourseSection

internal class ScrollToSectionItem(
    private val list: LazyListState,
    private val section: CourseSection,
) {
    suspend fun scroll() {
        list.scrollToItem(section.ordinal)
    }
}
