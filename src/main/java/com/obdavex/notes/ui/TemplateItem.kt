/*
 * Renders one template by handing TemplateItemContent a one-element list and invoking its result
 * at index 0 in this item's scope, so the row shares that content with the editId and deleteId
 * states.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.Template

/** One template row: the card edits it, its delete button asks first (see [TemplateItemContent]). */
@Composable
fun LazyItemScope.TemplateItem(
    template: Template,
    editId: MutableState<Long?>,
    deleteId: MutableState<Long?>,
    context: Context,
) {
    TemplateItemContent(listOf(template), editId, deleteId, context).invoke(this, 0)
}
