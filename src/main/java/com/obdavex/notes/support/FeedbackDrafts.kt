/*
 * Keeps the single feedback draft as JSON under one SharedPreferences key and turns it into the
 * body that gets sent. submission serializes the description and adds the diagnostics report only
 * when attachDiagnostics is set. That report is taken at the moment of the call, and the draft's
 * submissionId and createdAt are carried over unchanged.
 */
package com.obdavex.notes.support

import android.content.Context
import androidx.core.content.edit
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The feedback being written; [sent] is the report id once the service received it. */
@Serializable
data class FeedbackDraft(
    val description: String = "",
    val attachDiagnostics: Boolean = false,
    val sent: String? = null,
    val createdAt: Long = 0,
    val submissionId: String = "",
) {
    /** The report body: the description and, when attached, [diagnostics]' report, as JSON. */
    fun submission(diagnostics: Diagnostics) = PendingSubmission(
        submissionId = submissionId,
        body = Json.encodeToString(FeedbackBody(description, if (attachDiagnostics) diagnostics.report() else null)),
        createdAtMillis = createdAt,
    )

    companion object {
        const val MAX_DESCRIPTION = 2000
        /** An older draft is not sent. */
        const val MAX_AGE_MILLIS = 7 * 24 * 60 * 60 * 1000L
    }
}

/**
 * The JSON body; diagnostics stays null when the user did not attach them.
 */
@Serializable
private data class FeedbackBody(val description: String, val diagnostics: DiagnosticsReport? = null)

/** The one feedback draft, kept in SharedPreferences. */
class FeedbackDrafts(context: Context) {
    private val sp = context.getSharedPreferences("feedback", Context.MODE_PRIVATE)

    /**
     * With nothing saved, a blank default draft is returned; a stored string that does not decode
     * throws from decodeFromString.
     */
    fun load(): FeedbackDraft = sp.getString("draft", null)?.let { Json.decodeFromString<FeedbackDraft>(it) } ?: FeedbackDraft()

    /**
     * Overwrites any earlier draft; edit applies the change asynchronously.
     */
    fun save(draft: FeedbackDraft) = sp.edit { putString("draft", Json.encodeToString(draft)) }
}
