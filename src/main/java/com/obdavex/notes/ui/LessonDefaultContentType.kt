package com.obdavex.notes.ui

/** Default content type: null for every item. */
private object LessonDefaultContentType : (Any?) -> Nothing? {
    /**
     * Null for every item puts all items in one content type for reuse.
     */
    override fun invoke(item: Any?): Nothing? = null
}
