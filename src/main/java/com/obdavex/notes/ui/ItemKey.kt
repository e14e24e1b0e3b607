/*
 * Maps an index to the key of the item at that index.
 */
package com.obdavex.notes.ui

class ItemKey(
    val key: (Any) -> Any,
    val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
