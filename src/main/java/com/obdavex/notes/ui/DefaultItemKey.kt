/*
 * A function object mapping any value, null included, to null.
 */
package com.obdavex.notes.ui

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
