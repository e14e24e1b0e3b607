package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState

/** The note's text as edited on the screen. */
internal fun noteTextValue(textState: MutableState<String>): String? = textState.value
