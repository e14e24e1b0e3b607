package com.obdavex.notes.ai

/** One model the service lists; empty [efforts] or [inputModalities] mean the service named none. */
data class AiModel(
    val id: String,
    val name: String,
    val efforts: List<String> = emptyList(),
    val inputModalities: List<String> = emptyList(),
)
