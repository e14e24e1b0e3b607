/*
 * Holds defaultContentKey as an (Any) -> Any value, so it can be passed where a key mapper is
 * expected.
 */
package com.obdavex.notes.ui

import androidx.navigation3.runtime.defaultContentKey

private val LessonContentKey: (Any) -> Any = { key -> defaultContentKey(key) }
