/*
 * Function object that starts editing through the view model when invoked.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.study.CourseHandbookViewModel

private class EditAction(private val viewModel: CourseHandbookViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.edit()
    }
}
