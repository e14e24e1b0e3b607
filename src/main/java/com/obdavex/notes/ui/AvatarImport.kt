/*
 * Imports an avatar image from a content Uri through AvatarFiles, keeping busy true meanwhile and
 * leaving a localized result in message.
 */
package com.obdavex.notes.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.obdavex.notes.R
import com.obdavex.notes.settings.AvatarFiles

internal suspend fun importAvatarImage(
    busy: MutableState<Boolean>,
    files: AvatarFiles,
    context: Context,
    uri: Uri,
    message: MutableState<String?>,
) {
    busy.value = true
    // Any exception thrown by the import selects image_failed.
    message.value = context.getString(
        if (runCatching { files.import(context.contentResolver, uri) }.isSuccess) {
            R.string.image_saved
        } else {
            R.string.image_failed
        },
    )
    busy.value = false
}
