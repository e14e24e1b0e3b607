package com.obdavex.notes.ui

// Default key/content type for lazy items: always null
val ItemsNullKey: (Any?) -> Nothing? = { null }
