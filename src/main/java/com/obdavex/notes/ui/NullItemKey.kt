package com.obdavex.notes.ui

/**
 * Gives every item a null key, whatever the item is.
 * Default per-item lambda that yields no value.
 */
object NullItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no per-item value is supplied.
     */
    override fun invoke(item: Any?): Nothing? = null
}
