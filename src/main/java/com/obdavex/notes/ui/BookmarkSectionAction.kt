/*
 * Click handler that bookmarks one section by passing its id to the view model when invoked.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.CourseSection
import com.obdavex.notes.study.CourseHandbookViewModel

internal class BookmarkSectionAction(
    private val vm: CourseHandbookViewModel,
    private val section: CourseSection,
) : () -> Unit {
    override fun invoke() {
        vm.bookmark(section.id)
    }
}
