package com.obdavex.notes.ai

/** A model id with the reasoning effort to ask it for. */
data class ModelChoice(val model: String, val effort: String)
