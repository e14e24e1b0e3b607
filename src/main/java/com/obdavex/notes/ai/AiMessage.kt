package com.obdavex.notes.ai

import java.io.File

/** One chat turn sent to the model; only user messages may carry [images]. */
data class AiMessage(val role: AiRole, val text: String, val images: List<File> = emptyList()) {
    init {
        // Throws IllegalArgumentException for any non-user message that carries images.
        require(role == AiRole.USER || images.isEmpty()) { "Only user messages may carry images" }
    }
}
