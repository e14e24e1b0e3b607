/*
 * Splits text into plain runs and LaTeX formulas with one regular expression, keeping each piece's
 * original characters in raw, so joining every raw in order gives the source back.
 */
package com.obdavex.notes.math

/** A piece of text: plain, or a LaTeX formula with its delimiters kept in [raw]. */
sealed interface MathText {
    val raw: String

    data class Plain(override val raw: String) : MathText

    data class Formula(val latex: String, val display: Boolean, override val raw: String) : MathText

    companion object {
        // $$…$$ and \[…\] are display formulas, \(…\) and $…$ inline ones. An inline $…$ stays on
        // one line, has no space just inside its dollars and no digit right after, so "$5 and $10"
        // stays plain.
        private val FORMULA = Regex(
            """\$\$(.+?)\$\$|\\\[(.+?)\\]|\\\((.+?)\\\)|\$(?!\s)([^$\n]+?)(?<!\s)\$(?!\d)""",
            RegexOption.DOT_MATCHES_ALL,
        )

        /** Splits [source] into plain parts and formulas, in order; unclosed delimiters stay plain. */
        fun parse(source: String): List<MathText> = buildList {
            var cursor = 0
            FORMULA.findAll(source).forEach { match ->
                val latex = match.groupValues.drop(1).first { it.isNotEmpty() }
                // A blank formula is skipped without moving the cursor, so its delimiters end up
                // inside the next plain part.
                if (latex.isBlank()) return@forEach
                if (match.range.first > cursor) add(Plain(source.substring(cursor, match.range.first)))
                // Groups 1 and 2 are the $$ and \[ forms, hence display; e.g. "a $x$ b" gives
                // Plain "a ", an inline Formula x with raw "$x$", then Plain " b".
                add(Formula(latex.trim(), match.groups[1] != null || match.groups[2] != null, match.value))
                cursor = match.range.last + 1
            }
            if (cursor < source.length) add(Plain(source.substring(cursor)))
        }
    }
}
