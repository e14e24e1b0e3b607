package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obdavex.notes.study.StudyViewModel

/**
 * Renders one pending photo chosen by index; i must be a valid index into items, or items[i]
 * throws.
 */
internal class PendingPhotoItem(
    private val items: List<String>,
    private val model: StudyViewModel,
    private val editingAttachments: Boolean,
    private val context: Context,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val name = items[i]
        val file = model.pendingPhotoFile(name)
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            PhotoThumb(
                file,
                modifier = Modifier.size(width = 96.dp, height = 72.dp),
            )
            // Remembered per model and name, so the click handler is rebuilt only when either
            // changes; editing attachments disables the button.
            TextButton(
                onClick = remember(model, name) { RemovePhotoAction(model, name) },
                enabled = !editingAttachments,
                content = RemovePhotoLabel(context, i),
            )
        }
    }
}
