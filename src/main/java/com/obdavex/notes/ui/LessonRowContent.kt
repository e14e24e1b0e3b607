/*
 * Builds one lesson's list row as a composable function object: an icon badge picked by the
 * practice flag, the title, and an overflow button with a dropdown of lesson actions. The three
 * MutableState holders come from the caller and are shared with it. The button sets menu to true,
 * dismissing the dropdown sets it to false, and LessonMenuItems receives menu, renamingId and
 * deletingId.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.data.Lesson

private class LessonRowContent(
    private val practice: Boolean,
    private val lesson: Lesson,
    private val context: Context,
    private val menu: MutableState<Boolean>,
    private val renamingId: MutableState<Long?>,
    private val deletingId: MutableState<Long?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(start = 14.dp, top = 10.dp, end = 4.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            IconBadge(
                resId = if (practice) R.drawable.ic_pencil else R.drawable.ic_calendar,
                accent = Accent.of(lesson.id),
            )
            // The weight of 1f lets the title take the width left over, which pushes the overflow
            // button to the row's end.
            Text(
                text = lesson.title,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // Wrapping the button and DropdownMenu in one Box anchors the dropdown to the button's
            // position.
            Box(contentAlignment = Alignment.TopStart) {
                ActionIcon(
                    resId = R.drawable.ic_more,
                    contentDescription = context.getString(R.string.more_options),
                    onClick = { menu.value = true },
                )
                // Expansion reads menu.value, so each write to that shared state recomposes the
                // row and shows or hides the dropdown.
                DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                    LessonMenuItems(renamingId, lesson, deletingId, context, menu)
                }
            }
        }
    }
}
