/*
 * A function object that ignores its argument and always returns null.
 */
package com.obdavex.notes.ui

object NullLookup : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
