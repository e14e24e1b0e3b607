package com.obdavex.notes.ui

internal class QuestionTypeLookup(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    // No content type; the item is only read to check the index.
    override fun invoke(index: Int): Any? {
        // Like the other lookups, an out-of-range index throws here.
        items[index]
        return null
    }
}
