/*
 * Enumerates the four kinds of failure an update can end with.
 */
package com.obdavex.notes.support

enum class UpdateFailure {
    NETWORK,
    TIMEOUT,
    HTTP,
    INVALID,
}
