package com.obdavex.notes.ui

import com.obdavex.notes.data.CourseSection

// Maps a lazy-list index to the content type of the item at that index
fun ItemsContentTypeFn(contentType: (Any?) -> Any?, items: List<CourseSection>) =
    { index: Int -> contentType(items[index]) }
