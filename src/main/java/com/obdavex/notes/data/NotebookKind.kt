package com.obdavex.notes.data

/** A course notebook, or a practice notebook that may link a course. */
enum class NotebookKind { COURSE, PRACTICE }
