/*
 * File-private lambda returning defaultContentKey(key) for whatever key it receives.
 */
package com.obdavex.notes.ui

import androidx.navigation3.runtime.defaultContentKey

private val NoteContentKey: (Any) -> Any = { key -> defaultContentKey(key) }
