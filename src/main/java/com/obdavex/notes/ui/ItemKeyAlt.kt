/*
 * Looks up items[index] and returns key applied to that item.
 */
package com.obdavex.notes.ui

class ItemKeyAlt(
    val key: (Any) -> Any,
    val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
