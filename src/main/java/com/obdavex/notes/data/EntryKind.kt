package com.obdavex.notes.data

/** A question, a reply, or a note. */
enum class EntryKind { USER, ASSISTANT, NOTE }
