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
import kotlinx.coroutines.launch

fun OutlineListItem(
    items: List<CourseSection>,
    outlineState: MutableState<Int?>,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    context: Context,
) : @Composable LazyItemScope.(Int) -> Unit = { idx ->
    val section = items[idx]
    TextButton(
        onClick = remember(outlineState, coroutineScope, listState, section) {
            {
                val ordinal = section.ordinal
                // Set before the scroll is launched, so the selection updates even if the
                // animation is cancelled.
                outlineState.value = ordinal
                coroutineScope.launch {
                    // Skips index 0 and steps two items per ordinal: ordinal 0 scrolls to item 1,
                    // ordinal 3 to item 7.
                    listState.animateScrollToItem(1 + 2 * ordinal)
                }
            }
        },
        content = {
            Text(
                text = section.headingPath.ifBlank {
                    // Empty or whitespace-only headings show the intro label.
                    context.getString(R.string.document_intro)
                },
            )
        },
    )
}
