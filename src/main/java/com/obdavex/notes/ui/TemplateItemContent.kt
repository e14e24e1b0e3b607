/*
 * Draws one template row of a lazy list as a clickable card. The row's template is looked up by
 * index. A click hands it to TemplateEditClick along with the editing-id state, and
 * TemplateCardContent fills the card using the deleting-id state.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obdavex.notes.data.Template

class TemplateItemContent(
    private val items: List<Template>,
    private val editingIdState: MutableState<Long?>,
    private val deletingIdState: MutableState<Long?>,
    private val context: Context
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within the items list, or this lookup throws.
        val t = items[index]
        // Click handler is kept across recompositions until the state or the template changes
        val onEdit = remember(editingIdState, t) { TemplateEditClick(t, editingIdState) }
        // The card body is built and called at once inside the Surface content, so it is rebuilt
        // on each recomposition.
        Surface(
            onClick = onEdit,
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surface,
            border = softBorder(),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp).fillMaxWidth()
        ) { TemplateCardContent(t, deletingIdState, context)() }
    }
}
