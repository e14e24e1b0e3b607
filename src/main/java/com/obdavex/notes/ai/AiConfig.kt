package com.obdavex.notes.ai

/** Where and how one request is sent: the API key, the service's base URL, the model and its reasoning effort. */
data class AiConfig(val apiKey: String, val baseUrl: String, val model: String, val effort: String)
