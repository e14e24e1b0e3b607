package com.obdavex.notes.ai

/** The two pieces of one AI turn: the system text ([systemText]) and the ordered
 *  chat [messages] carrying images as [AiMessage.images]. */
data class AiInput(val systemText: String, val messages: List<AiMessage>)
