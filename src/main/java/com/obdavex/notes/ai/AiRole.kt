package com.obdavex.notes.ai

enum class AiRole { SYSTEM, USER, ASSISTANT }
