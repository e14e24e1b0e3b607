/*
 * Function object that forwards each new draft string to the view model.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.study.CourseHandbookViewModel

private class SetDraftAction(private val viewModel: CourseHandbookViewModel) :
    (String) -> Unit {
    override fun invoke(draft: String) {
        viewModel.setDraft(draft)
    }
}
