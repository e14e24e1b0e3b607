/*
 * Wraps defaultContentKey as a file-private function mapping any navigation key to its content
 * key.
 */
package com.obdavex.notes.ui

import androidx.navigation3.runtime.defaultContentKey

private val CourseHandbookContentKey: (Any) -> Any = { key -> defaultContentKey(key) }
