package com.obdavex.notes.ai

/** Who speaks in an [AiMessage]. */
enum class AiRole { SYSTEM, USER, ASSISTANT }
