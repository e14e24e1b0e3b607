/*
 * Holds a suggested title together with the id of its lesson, compared by value.
 */
package com.obdavex.notes.study

data class TitleSuggestion(val lessonId: Long, val title: String)
