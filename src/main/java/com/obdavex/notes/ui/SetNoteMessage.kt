/*
 * Writes straight into the state, so any observer recomposes with the new text.
 */
package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState

/** Shows [message] on the note screen's message line, replacing the last one. */
internal fun setNoteMessage(messageState: MutableState<String>, message: String) {
    messageState.value = message
}
