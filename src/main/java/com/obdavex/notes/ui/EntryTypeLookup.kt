/*
 * Turns a per-item content-type function into a lookup by list index, and the result may be null.
 */
package com.obdavex.notes.ui

internal class EntryTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
