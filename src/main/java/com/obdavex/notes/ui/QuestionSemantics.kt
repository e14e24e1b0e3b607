/*
 * Sets accessibility semantics for one question entry. It adds a localized description built from
 * n and summary, and marks the entry selected when it is the current one.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import com.obdavex.notes.R

internal class QuestionSemantics(
    private val context: Context,
    private val n: Int,
    private val summary: String,
    private val isCurrent: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription =
            context.getString(R.string.jump_to_question, n, summary)
        semantics.selected = isCurrent
    }
}
