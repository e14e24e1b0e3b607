/*
 * Resolves the stored UI language into a Context whose resources use that locale, and into a
 * two-letter code for choosing prompt texts.
 */
package com.obdavex.notes.settings

import android.content.Context
import android.content.res.Configuration
import com.obdavex.notes.app
import java.util.Locale

/** The app's texts in the stored [UiLanguage]. */
object AppLanguage {
    /** [app] itself when following the system, else a copy with the chosen locale. */
    fun context(app: Context): Context {
        val locale = when (app.app.prefs.language.value) {
            UiLanguage.SYSTEM -> return app
            UiLanguage.ZH -> Locale.SIMPLIFIED_CHINESE
            UiLanguage.EN -> Locale.ENGLISH
        }
        val config = Configuration(app.resources.configuration)
        config.setLocale(locale)
        return app.createConfigurationContext(config)
    }

    /** "zh" or "en", after the language [context] gives. */
    fun code(app: Context): String =
        if (context(app).resources.configuration.locales[0].language == "zh") "zh" else "en"
}
