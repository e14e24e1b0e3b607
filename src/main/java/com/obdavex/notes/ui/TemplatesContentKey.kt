/*
 * File-private lambda whose result for each key is exactly defaultContentKey(key).
 */
package com.obdavex.notes.ui

import androidx.navigation3.runtime.defaultContentKey

private val TemplatesContentKey: (Any) -> Any = { key -> defaultContentKey(key) }
