/*
 * Renders one bookmark row in a lazy list, with a button that jumps to the bookmarked section and
 * a button that deletes the bookmark. Each click builds a new action object and calls it at once.
 * The jump action gets the sections, the panel state, the coroutine scope and the list state. The
 * delete action gets the view model. Helper label objects draw the button text from the context.
 */
package com.obdavex.notes.ui

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

import com.obdavex.notes.data.CourseBookmark
import com.obdavex.notes.data.CourseSection
import com.obdavex.notes.study.CourseHandbookViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * 书签列表项内容
 */
class CourseHandbookItemContent(
    private val items: List<CourseBookmark>,
    private val bookmarks: MutableState<Boolean>,
    private val sections: List<CourseSection>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val viewModel: CourseHandbookViewModel,
    private val context: Context
) {
    /**
     * As an operator extension on LazyItemScope, this can be called with just an index from inside
     * a lazy item's scope.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or this throws. The row reads from the fixed items list,
        // while the jump below closes the bookmarks panel through its separate state.
        val bookmark = items[index]
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 仅当书签关联了章节时可用
            val bookmarkEnabled = bookmark.sectionId != null
            TextButton(
                onClick = {
                    ScrollToBookmarkAction(sections, bookmarks, bookmark, scope, listState)()
                },
                enabled = bookmarkEnabled
            ) {
                with(BookmarkPathLabel(bookmark, context)) { Content() }
            }
            // This button has no enabled condition, so bookmarks without a sectionId can still be
            // deleted.
            TextButton(
                onClick = {
                    RemoveBookmarkAction(viewModel, bookmark)()
                }
            ) {
                with(DeleteLabel(context)) { Content() }
            }
        }
    }
}
