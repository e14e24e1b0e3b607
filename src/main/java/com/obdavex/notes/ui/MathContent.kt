/*
 * Renders a note string that mixes prose with LaTeX formulas. MathText.parse splits the source
 * into parts, and MathRenderer rasterizes each formula off the main thread into a bitmap keyed by
 * its part index. The parts are then grouped into segments. A segment is either a run of text and
 * inline formulas drawn as one Text with image placeholders, or a lone display or over-wide
 * formula drawn as a scrollable image. Prose can optionally get bold and italic styling, and a
 * button copies the whole source when any formula exists.
 */
package com.obdavex.notes.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.math.MathRenderer
import com.obdavex.notes.math.MathText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun MathContent(
    source: String,
    modifier: Modifier = Modifier,
    markdown: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.bodyLarge,
) {
    // Parsing reruns only when the source string changes, so recomposition for other reasons
    // reuses the same parts list.
    val parts = remember(source) { MathText.parse(source) }
    val density = LocalDensity.current
    val contentColor = LocalContentColor.current
    // The value is in pixels, derived from the style's sp size through the current density and
    // font scale, e.g. 16sp at density 2.0 and font scale 1 gives 32.
    val renderSp = with(density) { textStyle.fontSize.toPx() }
    val images by produceState(initialValue = emptyMap<Int, Bitmap>(), source, renderSp, contentColor) {
        // Clears bitmaps from the previous keys first, so old images are never matched to the new
        // source's part indices while the new render is running.
        value = emptyMap()
        value =
            withContext(Dispatchers.Default) {
                // A formula whose render returns null gets no map entry, so it later falls back to
                // its raw text.
                parts
                    .mapIndexedNotNull { index, part ->
                        (part as? MathText.Formula)
                            ?.let { formula ->
                                MathRenderer
                                    .render(formula.latex, renderSp, contentColor.toArgb())
                                    ?.let { index to it }
                            }
                    }
                    .toMap()
            }
    }
    val context = LocalContext.current
    // Keyed on source, so the "copied" label resets when a different source is shown.
    var copied by remember(source) { mutableStateOf(false) }
    BoxWithConstraints(modifier.fillMaxWidth()) {
        val maxWidthPx = with(density) { maxWidth.toPx() }
        // Display formulas and formulas wider than the available width get a segment of their own.
        val segments = remember(parts, images, maxWidthPx) {
            buildList {
                // Holds the indices of consecutive parts that will share one Text. For example,
                // parts [text, inline formula, display formula, text] become segments
                // [[0,1],[2],[3]].
                var text = mutableListOf<Int>()
                parts.forEachIndexed { index, part ->
                    if (
                        part is MathText.Formula &&
                        (part.display || (images[index]?.width ?: 0) > maxWidthPx)
                    ) {
                        if (text.isNotEmpty()) add(text)
                        add(listOf(index))
                        text = mutableListOf()
                    } else {
                        text += index
                    }
                }
                if (text.isNotEmpty()) add(text)
            }
        }
        Column {
            SelectionContainer {
            Column {
                segments.forEach { segment ->
                    val part = parts[segment.first()]
                    val image = images[segment.first()]
                    // A formula segment whose bitmap is still null, because it is being rendered
                    // or failed, does not take this branch and is shown as raw text below.
                    if (segment.size == 1 && part is MathText.Formula && image != null && (part.display || image.width > maxWidthPx)) {
                        // The box scrolls horizontally so a bitmap wider than the available width
                        // can be panned. The image is sized from its pixel dimensions converted to
                        // dp, so it draws at one-to-one scale.
                        Box(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 8.dp).testTag("math-scroll"), contentAlignment = Alignment.TopStart) {
                            Image(
                                bitmap = image.asImageBitmap(),
                                contentDescription = part.raw,
                                modifier = Modifier.size(with(density) { image.width.toDp() }, with(density) { image.height.toDp() }).testTag("math-display"),
                            )
                        }
                        // The scroll hint appears only when the image actually overflows, not for
                        // every display formula.
                        if (image.width > maxWidthPx) Text(
                            text = context.getString(R.string.scroll_formula),
                            style = MaterialTheme.typography.bodySmall,
                        )
                        return@forEach
                    }
                    // Placeholder ids are the part index as a string, matching the ids passed to
                    // appendInlineContent below. Each size is converted from bitmap pixels to sp,
                    // so the slot fits the image exactly.
                    val placeholders = segment.mapNotNull { index ->
                        images[index]?.let { bitmap ->
                            index.toString() to InlineTextContent(
                                Placeholder(with(density) { bitmap.width.toSp() }, with(density) { bitmap.height.toSp() }, PlaceholderVerticalAlign.TextCenter),
                            ) {
                                Image(
                                    bitmap = bitmap.asImageBitmap(),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize().testTag("math-inline"),
                                )
                            }
                        }
                    }.toMap()
                    val annotated = buildAnnotatedString {
                        segment.forEach { index ->
                            val raw = parts[index].raw
                            // The raw LaTeX is the alternate text standing for the placeholder in
                            // the annotated string.
                            if (images[index] != null) appendInlineContent(index.toString(), raw)
                            else if (markdown) append(markdownText(raw)) else append(raw)
                        }
                    }
                    // Skips segments that are only whitespace, such as the gap between two display
                    // formulas.
                    if (!annotated.isBlank()) {
                        Text(annotated, color = contentColor, style = textStyle, inlineContent = placeholders)
                    }
                }
            }
            }
            // Sits outside the SelectionContainer, so the button label cannot be selected with the
            // content.
            if (parts.any { it is MathText.Formula }) TextButton({
                val manager =
                    context.getSystemService(ClipboardManager::class.java)!!
                manager.setPrimaryClip(
                    ClipData.newPlainText("LaTeX", source),
                )
                copied = true
            },
                Modifier.testTag("copy-math-source")) {
                Text(context.getString(if (copied) R.string.copied else R.string.copy_math_source))
            }
        }
    }
}

/**
 * Alternatives are tried in order: **x**, __x__, *x*, _x_. Only the matched alternative's group is
 * non-empty, so groups 1 and 2 mean bold and 3 and 4 mean italic. For example, "a **b** _c_"
 * yields "a ", bold "b", " ", italic "c", with the markers dropped. Unpaired markers stay as
 * literal text.
 */
private fun markdownText(source: String) = buildAnnotatedString {
    var cursor = 0
    Regex("""\*\*(.+?)\*\*|__(.+?)__|\*([^*]+)\*|_([^_]+)_""").findAll(source).forEach { match ->
        append(source.substring(cursor, match.range.first))
        val strong = match.groupValues[1].isNotEmpty() || match.groupValues[2].isNotEmpty()
        pushStyle(SpanStyle(fontWeight = if (strong) FontWeight.Bold else null, fontStyle = if (strong) null else FontStyle.Italic))
        // Takes the first non-empty captured group, which is the inner text of whichever
        // alternative matched.
        append(match.groupValues.drop(1).first { it.isNotEmpty() })
        pop()
        // Range ends are inclusive, so the next unmatched text starts one past the last marker
        // character.
        cursor = match.range.last + 1
    }
    // Appends the text after the last match, or the whole string when nothing matched.
    append(source.substring(cursor))
}
