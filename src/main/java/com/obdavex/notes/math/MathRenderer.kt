/*
 * Turns one LaTeX string into a bitmap exactly the size of the formula, returning null rather than
 * throwing when the formula fails to parse or measures empty.
 */
package com.obdavex.notes.math

import android.graphics.Bitmap
import android.graphics.Canvas
import ru.noties.jlatexmath.JLatexMathDrawable

/** Draws LaTeX into bitmaps with jlatexmath-android. */
object MathRenderer {
    /** The formula at [sizePx] in [argbColor], or null when it doesn't parse or draws empty. */
    fun render(latex: String, sizePx: Float, argbColor: Int): Bitmap? = try {
        val drawable = JLatexMathDrawable.builder(latex).textSize(sizePx).color(argbColor).build()
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // A zero or negative width or height would make Bitmap.createBitmap throw, so such
        // formulas give null instead.
        if (width <= 0 || height <= 0) null
        else Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(it))
        }
    } catch (e: Exception) {
        // Any exception from building or drawing the formula ends here as null.
        null
    }
}
