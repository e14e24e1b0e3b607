/*
 * Click handler that writes the template's id into editingId and replaces any id stored there
 * before.
 */
package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.Template

internal class TemplateEditClick(
    private val template: Template,
    private val editingId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        editingId.value = template.id
    }
}
