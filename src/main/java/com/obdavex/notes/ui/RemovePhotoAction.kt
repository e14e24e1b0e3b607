/*
 * Zero-argument callback that asks vm to remove the photo named name.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.study.StudyViewModel

internal class RemovePhotoAction(
    val vm: StudyViewModel,
    val name: String
) : () -> Unit {
    override fun invoke() {
        vm.removePhoto(name)
    }
}
