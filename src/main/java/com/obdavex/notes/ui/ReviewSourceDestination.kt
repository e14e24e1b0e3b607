/*
 * Every case carries the lesson id. Chat and Note add the entry or note to show; Archived carries
 * only the lesson.
 */
package com.obdavex.notes.ui

/** Where a review card's source opens: its chat entry, its note, or its lesson's archive. */
sealed interface ReviewSourceDestination {
    data class Chat(val lessonId: Long, val entryId: Long) : ReviewSourceDestination
    data class Note(val lessonId: Long, val noteId: Long) : ReviewSourceDestination
    data class Archived(val lessonId: Long) : ReviewSourceDestination
}
