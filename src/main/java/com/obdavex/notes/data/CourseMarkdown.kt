/*
 * Decodes strict UTF-8 course markdown of up to 1 MiB, splits it into heading-based sections and
 * extracts search terms. sections walks the lines, skipping fenced code. It keeps parallel stacks
 * of open titles and ancestor indices so each heading gets a " / "-joined path. A section's
 * markdown is its ancestors' intro text plus its own subtree, while readingMarkdown stops at the
 * next heading of any level. terms builds CJK bigrams and lowercase ASCII word tokens for
 * matching.
 */
package com.obdavex.notes.data

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction

object CourseMarkdown {
    const val MAX_BYTES = 1_048_576

    @Throws(CharacterCodingException::class)
    fun decode(bytes: ByteArray): String {
        // The limit is on bytes, and sections checks the same byte count after re-encoding.
        require(bytes.size <= MAX_BYTES) { "Document exceeds 1 MiB" }
        val decoded = Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes)).toString()
        // A leading byte-order mark would otherwise sit before a first-line "#" and stop the
        // heading regex from matching.
        return decoded.removePrefix("\uFEFF")
    }

    fun sections(markdown: String): List<Section> {
        data class Heading(val start: Int, val level: Int, val path: String, val parents: List<Int>)

        require(markdown.toByteArray(Charsets.UTF_8).size <= MAX_BYTES)
        // Without this, a trailing \r would stop the anchored heading patterns from matching.
        val lines = markdown.replace("\r\n", "\n").split('\n')
        var fence: String? = null
        val headings = mutableListOf<Heading>()
        val ancestors = mutableListOf<Int>()
        val titles = mutableListOf<Pair<Int, String>>()
        var index = 0
        while (index < lines.size) {
            val fenceMarker = Regex("^ {0,3}(`{3,}|~{3,})").find(lines[index])?.groupValues?.get(1)
            if (fenceMarker != null) {
                fence = when {
                    fence == null -> fenceMarker
                    // A fence closes only on the same character, at least as long, with nothing
                    // after it, so ```` is not closed by ```.
                    fence.first() == fenceMarker.first() &&
                        fenceMarker.length >= fence.length &&
                        lines[index].substringAfter(fenceMarker).isBlank() -> null
                    else -> fence
                }
                index++
                continue
            }
            if (fence != null) {
                index++
                continue
            }
            val atx = Regex("^ {0,3}(#{1,6}) +(.+?)(?: +#+)? *$").matchEntire(lines[index])
            // A non-blank line followed by a line of only = or - is a heading, and ATX takes
            // precedence.
            val setext = if (lines[index].isNotBlank() && index + 1 < lines.size) {
                Regex("^ {0,3}(=+|-+) *$").matchEntire(lines[index + 1])
            } else null
            val level = atx?.groupValues?.get(1)?.length
                ?: setext?.let { if (it.groupValues[1].first() == '=') 1 else 2 }
            if (level != null) {
                val title = atx?.groupValues?.get(2) ?: lines[index].trim()
                // Pops equal or deeper levels, so "# A", "## B", "## C" gives C the path "A / C".
                while (titles.isNotEmpty() && titles.last().first >= level) titles.removeAt(titles.lastIndex)
                while (ancestors.isNotEmpty() && headings[ancestors.last()].level >= level) {
                    ancestors.removeAt(ancestors.lastIndex)
                }
                titles += level to title
                headings += Heading(
                    index, level,
                    titles.joinToString(" / ") { it.second },
                    ancestors.toList()
                )
                ancestors += headings.lastIndex
                // The setext underline belongs to this heading; skip it.
                if (setext != null) index++
            }
            index++
        }
        // The limit is checked only after the full scan.
        require(headings.size <= 1000) { "Too many sections" }
        // With no headings, the whole text is one section with an empty path.
        if (headings.isEmpty()) return listOf(Section("", markdown))

        val result = mutableListOf<Section>()
        if (headings.first().start > 0) {
            val preface = lines.take(headings.first().start)
            if (preface.any(String::isNotBlank)) result += Section("", preface.joinToString("\n"))
        }
        headings.forEachIndexed { index, heading ->
            val end = headings.drop(index + 1).firstOrNull { it.level <= heading.level }?.start ?: lines.size
            val readingEnd = headings.getOrNull(index + 1)?.start ?: lines.size
            result += Section(
                heading.path,
                heading.parents.map { parent ->
                    lines.subList(headings[parent].start, headings[parent + 1].start).joinToString("\n")
                }.plus(lines.subList(heading.start, end).joinToString("\n"))
                    .joinToString("\n\n"),
                lines.subList(heading.start, readingEnd).joinToString("\n")
            )
        }
        return result
    }

    fun terms(text: String): Set<String> {
        val tokens = mutableSetOf<String>()
        var previousCjk: Int? = null
        text.codePoints().forEach { codePoint ->
            val isCjk = codePoint in 0x3400..0x4DBF ||
                codePoint in 0x4E00..0x9FFF ||
                codePoint in 0xF900..0xFAFF ||
                codePoint in 0x20000..0x323AF
            if (isCjk) {
                // Each pair of adjacent CJK code points becomes one token, so a lone CJK character
                // yields nothing.
                previousCjk?.let { tokens += String(intArrayOf(it, codePoint), 0, 2) }
                previousCjk = codePoint
            } else {
                previousCjk = null
            }
        }
        latinPattern.findAll(text.lowercase()).forEach {
            // Single-character ASCII runs are dropped.
            if (it.value.length > 1) tokens += it.value
        }
        // Removes a fixed set of common Chinese question and filler words.
        return tokens - setOf(
            "什么", "怎么", "如何", "为什么", "请问", "解释", "一下", "这个",
            "那个", "可以", "是否", "我们", "的是", "有什么"
        )
    }

    data class Section(
        val headingPath: String,
        val markdown: String,
        val readingMarkdown: String = markdown
    )

    private val latinPattern = Regex("[A-Za-z0-9]+")
}
