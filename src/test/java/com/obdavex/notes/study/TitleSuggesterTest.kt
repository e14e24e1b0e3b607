/*
 * Checks the pure helpers behind title suggestions: the date prefix, the question-and-answer
 * excerpt sent to the model, and the checks and format for the topic it returns.
 */
package com.obdavex.notes.study

import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryKind
import com.obdavex.notes.data.EntryState
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TitleSuggesterTest {
    @Test fun datePrefixComesFromTitleElseCreation() {
        assertEquals("2024-05-06", TitleSuggester.resolveDatePrefix("2024-05-06 Limits", 0, ZoneOffset.UTC))
        // Month 13 is not a date, so the prefix falls back to the creation time: 86,400,000 ms is
        // one day after the epoch, which is 1970-01-02 in UTC.
        assertEquals("1970-01-02", TitleSuggester.resolveDatePrefix("2024-13-06 Limits", 86_400_000, ZoneOffset.UTC))
    }

    @Test fun excerptTakesCompleteRepliesOfLiveQuestions() {
        fun q(id: Long, text: String, archived: Boolean = false) = Entry(id, 1, EntryKind.USER, text, archived = archived)
        fun a(id: Long, parent: Long, text: String, state: EntryState = EntryState.COMPLETE) =
            Entry(id, 1, EntryKind.ASSISTANT, text, state = state, parentEntryId = parent)
        val entries = listOf(q(1, "Q1"), a(2, 1, "failed", EntryState.FAILED), q(3, " Q2 "), a(4, 3, "A2"),
            q(5, "Q3", archived = true), a(6, 5, "A3"))
        // Q1's only reply failed and Q3 is archived, so only Q2 and A2 remain, with Q2 trimmed.
        assertEquals("Q: Q2\nA: A2", TitleSuggester.extractExcerpt(entries))
        // maxChars cuts the excerpt to its first four characters.
        assertEquals("Q: Q", TitleSuggester.extractExcerpt(entries, maxChars = 4))
        // With no complete reply there is no excerpt.
        assertNull(TitleSuggester.extractExcerpt(entries.take(2)))
    }

    @Test fun topicsAreValidatedPerLanguage() {
        // The quotes and the leading date are stripped, and the double space is collapsed.
        assertEquals("Chain Rule Basics", TitleSuggester.validateTopic("\"2024-01-01 Chain  Rule Basics\"", "en"))
        // A single English word, a comma or a line break makes the topic invalid.
        assertNull(TitleSuggester.validateTopic("Limits", "en"))
        assertNull(TitleSuggester.validateTopic("Limits, and more", "en"))
        assertNull(TitleSuggester.validateTopic("one\ntwo", "en"))
        // Corner brackets are stripped, while a two-character topic or one with a space is
        // refused.
        assertEquals("导数的定义", TitleSuggester.validateTopic("「导数的定义」", "zh"))
        assertNull(TitleSuggester.validateTopic("导数", "zh"))
        assertNull(TitleSuggester.validateTopic("导数 定义", "zh"))
        assertEquals("2024-01-01 导数的定义", TitleSuggester.formatTitle("2024-01-01", "导数的定义"))
    }
}
