package com.obdavex.notes.ai

/** The model's answer text. */
data class AiReply(val text: String)
