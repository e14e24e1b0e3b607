package com.obdavex.notes.study

import com.obdavex.notes.ai.AiInput
import com.obdavex.notes.ai.AiMessage
import com.obdavex.notes.ai.AiRole
import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryKind
import com.obdavex.notes.data.EntryState
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeParseException

/**
 * Suggests lesson titles based on the conversation content.
 */
object TitleSuggester {

    /** Regex to extract a leading YYYY-MM-DD date prefix from a title. */
    private val DATE_PREFIX_REGEX = Regex("^(\\d{4}-\\d{2}-\\d{2})")

    /**
     * Resolves the date prefix for a lesson title.
     *
     * 1. If [currentTitle] starts with a valid "YYYY-MM-DD", extract and return that date.
     * 2. Otherwise, derive the date from [createdAt] (epoch millis) in [zoneId]
     *    (defaulting to the system time zone) and return "YYYY-MM-DD".
     */
    fun resolveDatePrefix(currentTitle: String, createdAt: Long, zoneId: ZoneId = ZoneId.systemDefault()): String {
        // The regex checks only the shape, so a prefix with month 13 matches here and is then
        // rejected by the parse below.
        val match = DATE_PREFIX_REGEX.find(currentTitle.trim())
        if (match != null) {
            val datePart = match.groupValues[1]
            // Validate the date is actually valid
            try {
                LocalDate.parse(datePart)
                // The title's own date wins over createdAt, so suggesting again keeps the date the
                // lesson already shows.
                return datePart
            } catch (_: DateTimeParseException) {
                // Fall through to createdAt-derived date
            }
        }
        // Extreme createdAt values make the conversion throw, and today's date in zoneId is used
        // instead.
        return try {
            val instant = Instant.ofEpochMilli(createdAt)
            val zonedDate = instant.atZone(zoneId).toLocalDate()
            zonedDate.toString()
        } catch (_: Exception) {
            // Ultimate fallback: use current date
            LocalDate.now(zoneId).toString()
        }
    }

    /**
     * Extracts an excerpt from entries suitable for topic extraction.
     *
     * Selects up to the first 3 complete Q&A pairs in id order
     * and truncates the result to [maxChars]. Returns null if no usable Q&A pairs are found.
     */
    fun extractExcerpt(entries: List<Entry>, maxChars: Int = 6000): String? {
        // Non-archived, non-blank user questions in id order
        val userEntries = entries
            .filter { it.kind == EntryKind.USER && !it.archived && it.text.isNotBlank() }
            .sortedBy { it.id }

        // groupBy keeps input order, so firstOrNull below picks the first complete reply as
        // listed, not the lowest id.
        val assistantByParent = entries
            .filter { it.kind == EntryKind.ASSISTANT && it.state == EntryState.COMPLETE && it.text.isNotBlank() }
            .groupBy { it.parentEntryId }

        val pairs = mutableListOf<String>()

        // Collect complete Q&A pairs, at most 3
        for (user in userEntries) {
            // A question with no complete reply is skipped and does not count toward the limit of
            // 3.
            val replies = assistantByParent[user.id] ?: continue
            val reply = replies.firstOrNull() ?: continue
            pairs.add("Q: ${user.text.trim()}\nA: ${reply.text.trim()}")
            if (pairs.size >= 3) break
        }

        if (pairs.isEmpty()) return null

        val excerpt = pairs.joinToString("\n\n")
        // The cut is by UTF-16 chars, so it can end mid-pair or split a surrogate pair.
        return if (excerpt.length > maxChars) excerpt.take(maxChars) else excerpt
    }

    /**
     * Builds the AI prompt input for topic extraction.
     * Returns an [AiInput] with a system prompt in the target language and the excerpt as content.
     */
    fun buildPrompt(excerpt: String, language: String): AiInput {
        // Only the exact code "zh" selects Chinese; "zh-CN" or any other value gets the English
        // prompt.
        val systemPrompt = if (language == "zh") {
            "你是一个课程标题提炼助手。请根据以下课堂问答内容，提炼一个简短的主题概括。要求：仅输出4至8个汉字的主题，不要包含日期，不要包含任何标点符号、解释或多余文字。"
        } else {
            "You extract lesson topics from conversation excerpts. Output only a topic title of 2 to 6 words without dates, punctuation, quotation marks or explanations."
        }

        return AiInput(
            systemText = systemPrompt,
            messages = listOf(AiMessage(role = AiRole.USER, text = excerpt)),
        )
    }

    /**
     * Validates and post-processes raw LLM output to extract a clean topic string.
     *
     * Strips whitespace, surrounding quotes and a leading date. Returns null if:
     * - Output is blank
     * - Output contains newlines (multi-line)
     * - Output is blank after cleanup
     * - Output doesn't meet length constraints
     */
    fun validateTopic(raw: String, language: String): String? {
        if (raw.isBlank()) return null

        // Reject multi-line output
        if (raw.contains('\n') || raw.contains('\r')) return null

        // Strip leading/trailing whitespace and quotes
        var cleaned = raw.trim()
            .removePrefix("\"").removeSuffix("\"")
            .removePrefix("'").removeSuffix("'")
            .removePrefix("\u201C").removeSuffix("\u201D")  // Curly quotes
            .removePrefix("\u300C").removeSuffix("\u300D")  // Chinese corner brackets
            .trim()

        // Strip date prefix if present — model leaked the date into topic
        val datePrefixMatch = DATE_PREFIX_REGEX.find(cleaned)
        if (datePrefixMatch != null) {
            // range.last is 9 for the 10-char prefix, so the topic starts at index 10; the date
            // itself is not validated.
            cleaned = cleaned.substring(datePrefixMatch.range.last + 1).trim()
        }

        // Reject blank after cleanup
        if (cleaned.isBlank()) return null

        return if (language == "zh") {
            validateChineseTopic(cleaned)
        } else {
            validateEnglishTopic(cleaned)
        }
    }

    private fun validateChineseTopic(text: String): String? {
        // Must be within length range
        val charCount = text.codePointCount(0, text.length)
        // Counts code points, not chars, so the limit is 4 to 8 ideographs.
        if (charCount !in 4..8) return null

        // Allow only CJK ideographs (unified, compatibility, extension A); no spaces, punctuation or mixed languages
        for (i in text.indices) {
            // A supplementary code point is rejected at its high surrogate, so its low surrogate
            // index is never reached.
            val codePoint = text.codePointAt(i)
            if (Character.isSupplementaryCodePoint(codePoint)) return null // reject code points outside the BMP
            val block = Character.UnicodeBlock.of(codePoint)
            if (block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS &&
                block != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS &&
                block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
                return null
            }
        }

        return text
    }

    private fun validateEnglishTopic(text: String): String? {
        // Split by whitespace to count words
        val words = text.split(Regex("\\s+")).filter { it.isNotBlank() }
        if (words.size !in 2..6) return null

        // Words may contain only letters, digits, hyphens or apostrophes
        val wordPattern = Regex("^[A-Za-z0-9'\\-]+$")
        if (!words.all { it.matches(wordPattern) }) return null

        // Rejoining turns tabs and whitespace runs into single spaces.
        return words.joinToString(" ")
    }

    /**
     * Formats the final title from date prefix and topic.
     */
    fun formatTitle(datePrefix: String, topic: String): String {
        // Adds no checks; the topic is expected to have passed validateTopic.
        return "$datePrefix $topic"
    }
}
