package com.obdavex.notes.support

/** Operations whose outcome diagnostics keep. */
enum class DiagnosticOperation { NOTE_EXPORT, NOTE_SHARE, CONNECTION_TEST }
