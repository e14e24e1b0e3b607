package com.obdavex.notes.ui

/**
 * Gives every item a null key, whatever the item is.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
