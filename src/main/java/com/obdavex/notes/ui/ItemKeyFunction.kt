/*
 * Turns a per-notebook key lambda into an index-based key lookup over a notebook list.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.Notebook

internal class ItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Notebook>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
