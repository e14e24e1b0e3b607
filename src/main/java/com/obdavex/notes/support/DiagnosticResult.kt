package com.obdavex.notes.support

/** How a recorded operation ended; [Diagnostics.recordFailure] records FAILED. */
enum class DiagnosticResult { OK, FAILED }
