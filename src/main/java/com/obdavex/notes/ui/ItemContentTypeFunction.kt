/*
 * Adapts a per-notebook content-type lambda to an index-based lookup over a fixed notebook list.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.Notebook

internal class ItemContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Notebook>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
