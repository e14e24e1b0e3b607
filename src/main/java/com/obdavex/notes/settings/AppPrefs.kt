/*
 * Stores small settings in the "app_prefs" preferences and mirrors the feature and enum ones in
 * state flows that are read once at construction. Each setter writes the preference first and then
 * the flow. Per-lesson model choices are plain keys suffixed with the lesson id; since they have
 * no flow of their own, modelRevision changes on every write so readers know to call sessionModel
 * again.
 */
package com.obdavex.notes.settings

import android.content.Context
import androidx.core.content.edit
import com.obdavex.notes.ai.ModelChoice
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Small app settings on SharedPreferences; the flows carry the stored values. */
class AppPrefs(context: Context) {
    private val sp = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /** The last opened lesson as (notebookId, lessonId), or null. */
    val lastLesson: Pair<Long, Long>?
        get() = if (sp.contains("last_lesson")) sp.getLong("last_notebook", 0) to sp.getLong("last_lesson", 0) else null

    fun setLastLesson(notebookId: Long, lessonId: Long) =
        sp.edit { putLong("last_notebook", notebookId); putLong("last_lesson", lessonId) }

    fun clearLastLesson() = sp.edit { remove("last_notebook"); remove("last_lesson") }

    /**
     * Both features count as on when they were never set.
     */
    private val _features = MutableStateFlow(Features(sp.getBoolean("chat", true), sp.getBoolean("study", true)))
    val features: StateFlow<Features> = _features.asStateFlow()

    fun setFeatures(features: Features) {
        sp.edit { putBoolean("chat", features.chat); putBoolean("study", features.study) }
        _features.value = features
    }

    private val _themeMode = MutableStateFlow(stored("theme_mode", ThemeMode.SYSTEM))
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()

    fun setThemeMode(mode: ThemeMode) {
        sp.edit { putString("theme_mode", mode.name) }
        _themeMode.value = mode
    }

    private val _textSize = MutableStateFlow(stored("text_size", TextSize.STANDARD))
    val textSize: StateFlow<TextSize> = _textSize.asStateFlow()

    fun setTextSize(size: TextSize) {
        sp.edit { putString("text_size", size.name) }
        _textSize.value = size
    }

    private val _language = MutableStateFlow(stored("language", UiLanguage.SYSTEM))
    val language: StateFlow<UiLanguage> = _language.asStateFlow()

    fun setLanguage(language: UiLanguage) {
        sp.edit { putString("language", language.name) }
        _language.value = language
    }

    private val _modelRevision = MutableStateFlow(0)
    /** Counts changes of the per-lesson model choices. */
    val modelRevision: StateFlow<Int> = _modelRevision.asStateFlow()

    /** The lesson's own model and effort, or [fallback] when it has none. */
    fun sessionModel(lessonId: Long, fallback: ModelChoice): ModelChoice {
        // No stored model means the lesson has no choice of its own; a stored model without an
        // effort takes the fallback's effort.
        val model = sp.getString("session_model_$lessonId", null) ?: return fallback
        return ModelChoice(model, sp.getString("session_effort_$lessonId", null) ?: fallback.effort)
    }

    /** Sets the lesson's model; null clears it back to the default. */
    fun setSessionModel(lessonId: Long, choice: ModelChoice?) {
        sp.edit {
            if (choice == null) remove("session_model_$lessonId").remove("session_effort_$lessonId")
            else putString("session_model_$lessonId", choice.model).putString("session_effort_$lessonId", choice.effort)
        }
        // Bumped on every call, clearing included, even if nothing was stored before.
        _modelRevision.value++
    }

    /**
     * Matches the stored name against the enum constants, so a missing or unknown name gives
     * default instead of throwing as valueOf would.
     */
    private inline fun <reified E : Enum<E>> stored(key: String, default: E): E =
        enumValues<E>().firstOrNull { it.name == sp.getString(key, null) } ?: default
}
