/*
 * Fetches the general chat lesson from the store and hands it to the callback.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.Lesson
import com.obdavex.notes.data.NotebookStore

internal suspend fun openGeneralChat(store: NotebookStore, onGeneralChat: (Lesson) -> Unit) = onGeneralChat(store.generalChat())
