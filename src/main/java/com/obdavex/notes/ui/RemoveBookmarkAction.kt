/*
 * Click handler that removes one bookmark by passing the bookmark's own id, not its section id, to
 * the view model.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.CourseBookmark
import com.obdavex.notes.study.CourseHandbookViewModel

internal class RemoveBookmarkAction(
    private val vm: CourseHandbookViewModel,
    private val bookmark: CourseBookmark,
) : () -> Unit {
    override fun invoke() {
        vm.removeBookmark(bookmark.id)
    }
}
