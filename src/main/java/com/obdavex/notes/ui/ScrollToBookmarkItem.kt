/*
 * Suspending helper that jumps the given list to an item index without animation.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToBookmarkItem(
    private val list: LazyListState,
    private val index: Int,
) {
    suspend fun scroll() {
        list.scrollToItem(index)
    }
}
