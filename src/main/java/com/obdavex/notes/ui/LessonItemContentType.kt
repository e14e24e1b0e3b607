package com.obdavex.notes.ui

import com.obdavex.notes.data.Lesson

/** Maps a list index to the content type of the lesson at that index. */
private class LessonItemContentType(
    private val contentType: (Lesson) -> Any?,
    private val items: List<Lesson>,
) : (Int) -> Any? {
    /**
     * The index must lie in 0 until items.size, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
