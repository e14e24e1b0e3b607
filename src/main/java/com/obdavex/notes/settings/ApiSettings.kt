/*
 * Keeps the AI service settings in the private "api" preferences and builds a client from them to
 * fetch the model list. Every getter reads the preferences anew, so a saved change shows on the
 * next call. Only the model list is held in memory, published through models after each successful
 * refresh.
 */
package com.obdavex.notes.settings

import android.content.Context
import com.obdavex.notes.R
import com.obdavex.notes.ai.AiConfig
import com.obdavex.notes.ai.AiDefaults
import com.obdavex.notes.ai.AiModel
import com.obdavex.notes.ai.DeepSeekClient
import com.obdavex.notes.ai.ModelChoice
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The AI service settings: the API key, the endpoint (the "endpoint" preference, by default the
 * public service, R.string.endpoint), the default model and effort, and the models the service last listed.
 */
class ApiSettings(private val context: Context) {
    private val store = context.getSharedPreferences("api", Context.MODE_PRIVATE)
    private val _models = MutableStateFlow<List<AiModel>>(emptyList())
    val models: StateFlow<List<AiModel>> = _models.asStateFlow()

    fun hasKey(): Boolean = key().isNotBlank()
    fun key(): String = store.getString("key", null) ?: ""
    /**
     * Trimmed before storing, so key() returns it without surrounding spaces.
     */
    fun saveKey(key: String) = store.edit().putString("key", key.trim()).apply()
    fun clearKey() = store.edit().remove("key").apply()

    /**
     * A blank stored endpoint counts as unset and falls back to the bundled resource string.
     */
    fun baseUrl(): String = store.getString("endpoint", null)?.takeIf { it.isNotBlank() }
        ?: context.getString(R.string.endpoint)
    fun model(): String = store.getString("model", null) ?: AiDefaults.MODEL
    fun effort(): String = store.getString("effort", null) ?: AiDefaults.EFFORTS.first()
    fun choice() = ModelChoice(model(), effort())

    fun setChoice(choice: ModelChoice) {
        store.edit().putString("model", choice.model).putString("effort", choice.effort).apply()
    }

    /** Lists the service's models with [key], or the saved key when it is blank. */
    suspend fun refreshModels(key: String): List<AiModel> {
        // If models() throws, the exception leaves this method and the published list keeps its
        // old value.
        val list = DeepSeekClient(AiConfig(key.trim().ifEmpty { key() }, baseUrl(), model(), effort())).models()
        _models.value = list
        return list
    }
}
