/*
 * Function object that cancels the current edit through the view model when invoked.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.study.CourseHandbookViewModel

private class CancelEditAction(private val viewModel: CourseHandbookViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.cancelEdit()
    }
}
