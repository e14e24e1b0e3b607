/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.obdavex.notes.ui

private object NoContentType : Function1<Any?, Any?> {
    override fun invoke(ignored: Any?): Any? = null
}
