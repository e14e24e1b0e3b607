package com.obdavex.notes

import android.app.Application
import android.content.Context
import com.obdavex.notes.data.NotebookStore
import com.obdavex.notes.settings.ApiSettings
import com.obdavex.notes.settings.AppPrefs
import com.obdavex.notes.study.Generator
import com.obdavex.notes.support.Diagnostics
import com.obdavex.notes.support.FeedbackDrafts

/** Holds the process-wide store and settings, made once in [onCreate]. */
class ObdavexApp : Application() {
    lateinit var store: NotebookStore
        private set
    lateinit var prefs: AppPrefs
        private set
    lateinit var apiSettings: ApiSettings
        private set
    lateinit var generator: Generator
        private set
    lateinit var diagnostics: Diagnostics
        private set
    lateinit var feedbackDrafts: FeedbackDrafts
        private set

    override fun onCreate() {
        super.onCreate()
        // First, so a crash while starting is saved too.
        diagnostics = Diagnostics(this).also { it.installCrashHandler() }
        store = NotebookStore(this)
        prefs = AppPrefs(this)
        apiSettings = ApiSettings(this)
        generator = Generator(this, store, apiSettings, prefs)
        feedbackDrafts = FeedbackDrafts(this)
    }
}

/** The Activity/any Context → the process-wide [ObdavexApp]. */
val Context.app: ObdavexApp get() = applicationContext as ObdavexApp
