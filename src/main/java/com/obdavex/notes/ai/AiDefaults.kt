package com.obdavex.notes.ai

object AiDefaults {
    /** The public service; the endpoint setting overrides it. */
    const val BASE_URL = "https://api.deepseek.com"
    const val MODEL = "deepseek-chat"
    /** Effort levels for a model that lists none; the first is the default. */
    val EFFORTS = listOf("high", "medium", "low")
}
