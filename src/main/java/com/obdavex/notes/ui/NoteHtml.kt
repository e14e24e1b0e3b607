/*
 * Builds a standalone HTML page from plain strings. Each user-supplied piece is HTML-escaped
 * first, the page language comes from AppLanguage, and pre-wrap keeps the note's line breaks. A
 * missing note gives an empty body.
 */
package com.obdavex.notes.ui

import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.State
import com.obdavex.notes.data.Entry
import com.obdavex.notes.settings.AppLanguage

/** One HTML page: the notebook's and the lesson's names, then the saved note's text, all escaped. */
internal fun noteHtml(notebookName: String, lessonName: String, context: Context, noteState: State<Entry?>): String {
    val notebook = TextUtils.htmlEncode(notebookName)
    val lesson = TextUtils.htmlEncode(lessonName)
    val text = TextUtils.htmlEncode(noteState.value?.text.orEmpty())
    return """<!DOCTYPE html>
<html lang="${AppLanguage.code(context)}">
<head><meta charset="utf-8"><title>$notebook · $lesson</title></head>
<body>
<h1>$notebook</h1>
<h2>$lesson</h2>
<div style="white-space: pre-wrap">$text</div>
</body>
</html>
"""
}
