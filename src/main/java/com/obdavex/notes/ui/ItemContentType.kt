/*
 * Maps an index to contentType applied to the item there.
 */
package com.obdavex.notes.ui

class ItemContentType(
    val contentType: (Any) -> Any?,
    val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
