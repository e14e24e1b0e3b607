/*
 * Always writes the same feedback.txt under cacheDir/exports, so each export replaces the contents
 * of the previous one.
 */
package com.obdavex.notes.ui

import android.content.Context
import java.io.File

/** Writes [text] to cache/exports, which the FileProvider shares. */
internal fun writeFeedbackExport(context: Context, text: String): File {
    val dir = File(context.cacheDir, "exports").apply { mkdirs() }
    return dir.resolve("feedback.txt").apply { writeText(text) }
}
