/*
 * Builds a shareable preview of a feedback submission from its JSON body. The companion's from
 * parses the body, keeps the description text and pretty-prints any diagnostics, and shareText
 * joins them under a caller-supplied label.
 */
package com.obdavex.notes.ui

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

data class FeedbackPreview(
    val submissionId: String,
    val body: String,
    val description: String,
    val diagnostics: String?,
) {
    /**
     * Example: description "Crash", label "Details" and diagnostics "{}" give
     * "Crash\n\nDetails\n{}"; with null diagnostics only "Crash" is returned.
     */
    fun shareText(diagnosticsLabel: String): String {
        return diagnostics
            ?.let { "$description\n\n$diagnosticsLabel\n$it" }
            ?: description
    }

    companion object {
        private val pretty = Json { prettyPrint = true }

        fun from(submissionId: String, body: String): FeedbackPreview {
            // Throws on malformed JSON, a non-object root, or a missing or non-primitive
            // description.
            val root = Json.parseToJsonElement(body) as JsonObject
            // A JSON null here counts as absent, so diagnostics ends up null.
            val diagnostics = root["diagnostics"]?.takeUnless { it is JsonNull }
            val description = (root["description"] as JsonPrimitive).content
            return FeedbackPreview(
                submissionId = submissionId,
                body = body,
                description = description,
                diagnostics = diagnostics?.let { pretty.encodeToString(JsonElement.serializer(), it) },
            )
        }
    }
}
