/*
 * Click handler that writes the template's id into deletingId; it removes nothing itself.
 */
package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.Template

internal class TemplateDeleteClick(
    private val template: Template,
    private val deletingId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        deletingId.value = template.id
    }
}
