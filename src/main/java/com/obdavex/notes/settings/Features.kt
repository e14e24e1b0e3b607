package com.obdavex.notes.settings

/** Which parts of the app are switched on: the AI chat and the study notebooks. */
data class Features(val chat: Boolean = true, val study: Boolean = true)
