package com.obdavex.notes.ui

/** Default per-item lambda that yields no value. */
object NullItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no per-item value is supplied.
     */
    override fun invoke(p: Any?): Nothing? = null
}
