/*
 * Builds the item content for an outline lazy list. Each entry is a text button labelled with a
 * section's heading path. Clicking it runs SelectSectionAction with the shared outline flag,
 * coroutine scope and list state.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.obdavex.notes.R
import com.obdavex.notes.data.CourseSection
import kotlinx.coroutines.CoroutineScope

/**
 * Returns a lambda instead of drawing UI. idx must be a valid index into items, or items[idx]
 * throws.
 */
fun OutlineListItem(
    items: List<CourseSection>,
    outlineState: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    context: Context,
) : @Composable LazyItemScope.(Int) -> Unit = { idx ->
    val section = items[idx]
    TextButton(
        onClick = remember(outlineState, coroutineScope, listState, section) {
            // Keyed on these four values, so the click handler is rebuilt only when one of them
            // changes.
            SelectSectionAction(coroutineScope, outlineState, listState, section)
        },
        content = {
            Text(
                text = section.headingPath.ifBlank {
                    // ifBlank also covers whitespace, so a heading path of "  " shows the intro
                    // string.
                    context.getString(R.string.document_intro)
                },
            )
        },
    )
}
