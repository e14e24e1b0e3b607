/*
 * Keeps the review dialog's title, summary and last error as Compose state, so edits and failures
 * redraw the dialog.
 */
package com.obdavex.notes.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The fields of the review-card dialog and the message of its last failed save. */
class ReviewDialogState(title: String, summary: String) {
    var title by mutableStateOf(title)
    var summary by mutableStateOf(summary)
    var error by mutableStateOf<String?>(null)
        private set

    /**
     * Saves the trimmed fields; [onSave] returns null when saved, else the message to show. A save
     * that throws shows [failureMessage]. True when saved.
     */
    suspend fun submit(failureMessage: String, onSave: suspend (String, String) -> String?): Boolean {
        // Every call overwrites error, so a successful save clears an earlier message. The fields
        // themselves keep their untrimmed text.
        error = try { onSave(title.trim(), summary.trim()) } catch (_: Exception) { failureMessage }
        return error == null
    }
}
