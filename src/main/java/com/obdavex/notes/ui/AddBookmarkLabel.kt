/*
 * Renders the localized add-bookmark string as Text inside a row scope.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.obdavex.notes.R

internal class AddBookmarkLabel(private val context: Context) {
    @Composable
    fun RowScope.Content() {
        // The string is read from the held Context each time Content runs.
        Text(context.getString(R.string.document_add_bookmark))
    }
}
