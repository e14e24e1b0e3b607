/*
 * Function value that never returns: error() throws IllegalStateException naming the unrecognized
 * key.
 */
package com.obdavex.notes.ui

internal val UnknownScreenFallback: (Any) -> Nothing = { key ->
    error("Unknown screen $key")
}
