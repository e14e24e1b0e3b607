/*
 * Jumps the list to a bookmark's section by closing the bookmarks state, finding that section's
 * index and scrolling there in a coroutine.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.CourseBookmark
import com.obdavex.notes.data.CourseSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToBookmarkAction(
    private val sections: List<CourseSection>,
    private val bookmarksState: MutableState<Boolean>,
    private val bookmark: CourseBookmark,
    private val scope: CoroutineScope,
    private val list: LazyListState,
) : () -> Unit {
    override fun invoke() {
        bookmarksState.value = false
        val index =
            sections.indexOfFirst { section -> section.id == bookmark.sectionId }
        // When no section id matches, indexOfFirst gives -1 and the list is not scrolled, though
        // the bookmarks state is already closed.
        if (index >= 0) {
            scope.launch {
                ScrollToBookmarkItem(list, index).scroll()
            }
        }
    }
}
