/*
 * Copies a content URI into the target file, then checks that the copy decodes as an image with
 * positive width and height; any exception yields false.
 */
package com.obdavex.notes.study

import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

internal class PhotoImportCheck(
    private val model: StudyViewModel,
    private val uri: Uri,
    private val target: File,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        return runCatching {
            // The !! turns a null stream into an exception that runCatching catches.
            model.app.contentResolver.openInputStream(uri)!!.use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
            // A bounds-only decode reads the dimensions without loading pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(target.path, bounds)
            bounds.outWidth > 0 && bounds.outHeight > 0
        }.getOrDefault(false)
    }
}
