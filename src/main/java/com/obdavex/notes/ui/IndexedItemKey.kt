/*
 * Turns a key function of index and item into an index-only lookup.
 */
package com.obdavex.notes.ui

class IndexedItemKey(
    val key: (Int, Any) -> Any,
    val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
