/*
 * Ignores its argument and returns null for every item.
 */
package com.obdavex.notes.ui

object NullItemKeyAlt : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
