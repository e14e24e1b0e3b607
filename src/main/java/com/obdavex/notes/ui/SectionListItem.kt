/*
 * Builds the item content for a section lazy list: a bookmark button above the section's reading,
 * rendered as markdown. The reading is read from dataState, so items recompose when the view model
 * data changes.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.obdavex.notes.data.CourseSection
import com.obdavex.notes.study.CourseHandbookViewModel

/**
 * Items are found by idx, but readings are found by section.ordinal, so the two lists do not need
 * to line up position for position.
 */
fun SectionListItem(
    items: List<CourseSection>,
    vm: CourseHandbookViewModel,
    context: Context,
    dataState: State<CourseHandbookViewModel.Data?>,
) : @Composable LazyItemScope.(Int) -> Unit = { idx ->
    val section = items[idx]
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The bookmark handler is remembered per vm and section.
        TextButton(
            onClick = remember(vm, section) { BookmarkSectionAction(vm, section) },
            content = { with(AddBookmarkLabel(context)) { Content() } },
        )
        // Reading text for this section, or empty when not loaded yet
        val md = dataState.value
            ?.reading?.getOrNull(section.ordinal).orEmpty()
        // If section.ordinal is past the end of reading (for example ordinal 5 with three
        // readings), getOrNull gives null and an empty string is rendered.
        MarkdownContent(md)
    }
}
