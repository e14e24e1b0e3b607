/*
 * Renders one bookmark's label from its heading path, falling back to the intro string when that
 * path is blank.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.obdavex.notes.R
import com.obdavex.notes.data.CourseBookmark

internal class BookmarkPathLabel(
    private val bookmark: CourseBookmark,
    private val context: Context,
) {
    @Composable
    fun RowScope.Content() {
        val path =
            bookmark.headingPath.ifBlank { context.getString(R.string.document_intro) }
        // A null section id appends a middle-dot separator and the missing-bookmark note;
        // otherwise nothing is appended.
        val warning =
            if (bookmark.sectionId == null) {
                " · " + context.getString(R.string.document_bookmark_missing)
            } else {
                ""
            }
        Text(path + warning)
    }
}
