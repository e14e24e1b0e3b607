/*
 * Maps a list index to a key by passing the item at that index to the factory.
 */
package com.obdavex.notes.ui

class ItemKeyLookup(
    private val items: List<Any?>,
    private val keyFactory: (Any?) -> Any?,
) : (Int) -> Any? {
    constructor(key: (Any?) -> Any, items: List<Any?>) : this(items, keyFactory = key)

    /**
     * An index outside the list throws from the list lookup before the factory runs.
     */
    override fun invoke(index: Int): Any? = keyFactory(items[index])
}
