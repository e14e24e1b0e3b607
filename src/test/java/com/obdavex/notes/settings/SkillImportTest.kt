/*
 * Checks how skill links become raw-file URLs and how a fetched SKILL.md is read into a Skill.
 * Both are pure functions called with literals.
 */
package com.obdavex.notes.settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class SkillImportTest {
    @Test fun rawUrlNormalisesGithubLinks() {
        val raw = "https://raw.githubusercontent.com/"
        // A bare repository link points at SKILL.md on HEAD.
        assertEquals(raw + "o/r/HEAD/SKILL.md", SkillImport.rawUrl("https://github.com/o/r"))
        // Surrounding spaces are trimmed, and a tree link gets SKILL.md appended to its folder.
        assertEquals(raw + "o/r/main/a/SKILL.md", SkillImport.rawUrl(" https://github.com/o/r/tree/main/a "))
        // A blob link keeps its own file.
        assertEquals(raw + "o/r/main/x.md", SkillImport.rawUrl("https://github.com/o/r/blob/main/x.md"))
        // Plain http, a query string and any other host all give null.
        assertNull(SkillImport.rawUrl("http://github.com/o/r"))
        assertNull(SkillImport.rawUrl("https://github.com/o/r?x=1"))
        assertNull(SkillImport.rawUrl("https://example.com/o/r"))
    }

    @Test fun parseReadsFrontmatterAndFallsBackToFolderName() {
        val url = "https://raw.githubusercontent.com/o/r/main/tutor/SKILL.md"
        // Quotes around a frontmatter value are dropped, and the body after the closing ---
        // becomes the instructions.
        val skill = SkillImport.parse("---\nname: \"Tutor\"\ndescription: helps\n---\nExplain step by step.", url)
        assertEquals(SkillImport.Skill("Tutor", "helps", "Explain step by step.", url), skill)
        // Without frontmatter, the name is the folder that holds SKILL.md in the URL.
        assertEquals("tutor", SkillImport.parse("Do it.", url).name)
        // Frontmatter with no body after it is refused with the EMPTY failure.
        val empty = assertThrows(SkillImport.SkillException::class.java) { SkillImport.parse("---\nname: x\n---\n", url) }
        assertEquals(SkillImport.Failure.EMPTY, empty.failure)
    }
}
