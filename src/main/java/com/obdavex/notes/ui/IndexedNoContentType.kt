/*
 * Always gives a null content type, though reading items[index] still checks the index.
 */
package com.obdavex.notes.ui

class IndexedNoContentType(
    val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
