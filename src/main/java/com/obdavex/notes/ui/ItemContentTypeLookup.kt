/*
 * Maps a list index to a content type by passing the item at that index to the factory.
 */
package com.obdavex.notes.ui

class ItemContentTypeLookup(
    private val items: List<Any?>,
    private val typeFactory: (Any?) -> Any?,
) : (Int) -> Any? {
    /**
     * Only reorders the arguments; the behaviour is the same as the primary constructor.
     */
    constructor(contentType: (Any?) -> Any?, items: List<Any?>) : this(items, typeFactory = contentType)

    override fun invoke(index: Int): Any? = typeFactory(items[index])
}
