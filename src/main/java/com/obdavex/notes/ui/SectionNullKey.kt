package com.obdavex.notes.ui

// Default key/content type for lazy items: always null
val SectionNullKey: (Any?) -> Nothing? = { null }
