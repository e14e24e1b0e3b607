package com.obdavex.notes.data

/** Where a reply stands. */
enum class EntryState { PENDING, COMPLETE, CANCELLED, FAILED }
