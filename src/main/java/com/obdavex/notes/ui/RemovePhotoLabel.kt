package com.obdavex.notes.ui

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.obdavex.notes.R

internal class RemovePhotoLabel(
    val context: Context,
    val index: Int
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        row: RowScope
    ) {
        // index is zero-based, so index 0 is shown as photo 1.
        Text(
            text = context.getString(R.string.remove_photo_number, index + 1)
        )
    }
}
