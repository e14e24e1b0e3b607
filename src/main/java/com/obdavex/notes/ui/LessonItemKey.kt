package com.obdavex.notes.ui

import com.obdavex.notes.data.Lesson

/** Maps a list index to the key of the lesson at that index. */
private class LessonItemKey(private val key: (Lesson) -> Any, private val items: List<Lesson>) :
    (Int) -> Any {
    /**
     * The index must lie in 0 until items.size, or items[index] throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
