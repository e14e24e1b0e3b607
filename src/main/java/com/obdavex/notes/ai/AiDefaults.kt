/*
 * Default model id and the effort levels for models that list none.
 */
package com.obdavex.notes.ai

object AiDefaults {
    const val MODEL = "deepseek-chat"
    /** Effort levels for a model that lists none; the first is the default. */
    val EFFORTS = listOf("high", "medium", "low")
}
