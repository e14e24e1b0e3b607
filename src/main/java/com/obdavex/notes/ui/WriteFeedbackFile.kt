/*
 * Suspending entry point that passes feedback text to writeFeedbackExport and returns the File it
 * produces.
 */
package com.obdavex.notes.ui

import android.content.Context

import java.io.File

internal suspend fun writeFeedbackFile(context: Context, text: String): File {
    return writeFeedbackExport(context, text)
}
