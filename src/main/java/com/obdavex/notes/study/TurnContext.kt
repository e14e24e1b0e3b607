/*
 * Carries an optional scratchpad and knowledge entries for a turn, round-tripped through one
 * lenient Json instance; fromJson returns the shared EMPTY for null, blank or "{}" input and
 * rejects any version but 1.
 */
package com.obdavex.notes.study

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class TurnContext(
    val version: Int = 1,
    val scratchpad: String? = null,
    val knowledge: List<KnowledgeContext> = emptyList(),
) {
    /**
     * A whitespace-only scratchpad counts as empty; version is not checked.
     */
    val isEmpty: Boolean get() = scratchpad.isNullOrBlank() && knowledge.isEmpty()

    fun toJson(): String = json.encodeToString(serializer(), this)

    companion object {
        val EMPTY: TurnContext = TurnContext()

        private val json: Json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }

        fun fromJson(raw: String?): TurnContext {
            if (raw.isNullOrBlank() || raw == "{}") return EMPTY
            val context = json.decodeFromString(serializer(), raw)
            // Runs after decoding, so a missing version takes its default 1 and passes.
            require(context.version == 1) { "Unsupported TurnContext version: ${context.version}" }
            return context
        }
    }
}
