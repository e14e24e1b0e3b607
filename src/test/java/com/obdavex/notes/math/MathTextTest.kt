package com.obdavex.notes.math

import com.obdavex.notes.math.MathText.Formula
import com.obdavex.notes.math.MathText.Plain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.noties.jlatexmath.JLatexMathInitProvider

@RunWith(RobolectricTestRunner::class)
class MathTextTest {
    @Test
    fun fourDelimitersInlineAndDisplay() {
        assertEquals(
            listOf(
                Plain("Area "), Formula("\\pi r^2", false, "$\\pi r^2$"), Plain(", "),
                Formula("E=mc^2", true, "$$ E=mc^2 $$"), Plain(" and "), Formula("a+b", false, "\\(a+b\\)"),
                Formula("x\ny", true, "\\[x\ny\\]"),
            ),
            MathText.parse("Area \$\\pi r^2\$, \$\$ E=mc^2 \$\$ and \\(a+b\\)\\[x\ny\\]"),
        )
    }

    @Test
    fun textWithoutAClosedFormulaStaysPlain() {
        // Prices, a dollar with spaces inside, an unclosed or empty formula, an inline one over two lines.
        for (text in listOf("costs \$5 and \$10", "a \$ b \$ c", "open \$x", "\$\$ \$\$", "\$a\nb\$", "")) {
            assertEquals(text, if (text.isEmpty()) emptyList() else listOf(Plain(text)), MathText.parse(text))
        }
    }

    @Test
    fun rendererDrawsAFormulaAndRefusesOneThatDoesNotParse() {
        Robolectric.setupContentProvider(JLatexMathInitProvider::class.java)
        assertNotNull(MathRenderer.render("\\frac{1}{2}", 40f, 0))
        assertNull(MathRenderer.render("\\nosuchcommand{x}", 40f, 0))
    }
}
