package com.obdavex.notes.ui

import com.obdavex.notes.data.CourseSection

// Maps a lazy-list index to the key of the item at that index
fun ItemsKeyFn(key: (Any?) -> Any?, items: List<CourseSection>) = { index: Int ->
        key(items[index])
    }
