/*
 * A lookup by list index that passes both the index and the item at it to the key function.
 */
package com.obdavex.notes.ui

internal class QuestionKeyLookup(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
