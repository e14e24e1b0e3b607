package com.obdavex.notes.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File

/**
 * Shows items[i] as a thumbnail fixed at 160 dp tall; its width is not set here.
 */
internal class EntryFileItem(
    private val items: List<File>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val file = items[i]
        PhotoThumb(file, modifier = Modifier.height(160.dp))
    }
}
