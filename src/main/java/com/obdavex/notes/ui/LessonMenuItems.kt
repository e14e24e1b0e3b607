/*
 * Adds two items to a lesson's dropdown. Each one first closes the menu by clearing the shared
 * flag, then writes the lesson's id into caller-owned state that opens the rename or delete
 * dialog. The caller owns all three states, so it decides what those ids trigger.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obdavex.notes.R
import com.obdavex.notes.data.Lesson

/** Rename and delete for one lesson's menu; each closes the menu and opens the caller's dialog. */
@Composable
internal fun LessonMenuItems(
    renamingId: MutableState<Long?>,
    lesson: Lesson,
    deletingId: MutableState<Long?>,
    context: Context,
    menu: MutableState<Boolean>,
) {
    DropdownMenuItem(
        text = { Text(context.getString(R.string.rename)) },
        onClick = {
            menu.value = false
            renamingId.value = lesson.id
        },
    )
    DropdownMenuItem(
        text = { Text(context.getString(R.string.delete)) },
        onClick = {
            menu.value = false
            deletingId.value = lesson.id
        },
    )
}
