/*
 * Function object that forwards each change of the enabled flag to the view model.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.study.CourseHandbookViewModel

private class SetEnabledAction(private val viewModel: CourseHandbookViewModel) :
    (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setEnabled(enabled)
    }
}
