/*
 * Checks the course Markdown helpers with literal inputs: decode turns raw bytes into text,
 * sections splits text into heading-path sections, and terms yields the words used for matching.
 * Each call stands alone, so no state carries between tests.
 */
package com.obdavex.notes.data

import java.nio.charset.CharacterCodingException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CourseMarkdownTest {
    @Test fun decodeDropsBomAndRefusesBadInput() {
        // The three leading bytes are the UTF-8 byte order mark, and only the text after it
        // survives.
        assertEquals("# A", CourseMarkdown.decode(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()) + "# A".toByteArray()))
        assertThrows(CharacterCodingException::class.java) { CourseMarkdown.decode(byteArrayOf(0xC3.toByte(), 0x28)) }
        // A buffer one byte over MAX_BYTES is refused with IllegalArgumentException rather than a
        // coding error.
        assertThrows(IllegalArgumentException::class.java) { CourseMarkdown.decode(ByteArray(CourseMarkdown.MAX_BYTES + 1)) }
    }

    @Test fun sectionsFollowHeadingsOutsideFences() {
        val md = "intro\n# A\ntext\n```\n# not a heading\n```\nB\n---\nb text\n### C\nc text\n# D"
        val sections = CourseMarkdown.sections(md)
        // The fenced line stays text, the setext B under --- nests below A, C nests below B, and a
        // new level-one D starts a fresh path.
        assertEquals(listOf("", "A", "A / B", "A / B / C", "D"), sections.map { it.headingPath })
        assertEquals("intro", sections[0].markdown)
        assertTrue(sections[1].readingMarkdown.contains("# not a heading"))
        // A nested section carries its parents' text before its own.
        assertEquals("# A\ntext\n```\n# not a heading\n```\n\nB\n---\nb text\n\n### C\nc text", sections[3].markdown)
    }

    @Test fun textWithoutHeadingsIsOneSection() {
        assertEquals(listOf(CourseMarkdown.Section("", "just text\r\n")), CourseMarkdown.sections("just text\r\n"))
    }

    @Test fun termsMakeCjkBigramsAndDropStopWords() {
        // 导数定义 gives three overlapping two-character terms, while 什么 and a are dropped.
        assertEquals(setOf("导数", "数定", "定义", "limit"), CourseMarkdown.terms("什么 导数定义 a limit"))
    }
}
