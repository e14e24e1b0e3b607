package com.obdavex.notes

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.lifecycle.lifecycleScope
import androidx.navigation3.runtime.NavKey
import com.obdavex.notes.settings.AppLanguage
import com.obdavex.notes.ui.AppNavigation
import com.obdavex.notes.ui.LessonKey
import com.obdavex.notes.ui.LessonListKey
import com.obdavex.notes.ui.NotebookListKey
import com.obdavex.notes.ui.theme.ObdavexTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MainActivity : ComponentActivity() {
    // The screens' texts come in the chosen language.
    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(AppLanguage.context(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Cold start: land back on the lesson/AI page the user was on if they had opened one (only
        // when it's still reachable), else the notebooks list.
        // Restored synchronously (blocking) on process creation. When there is saved state
        // (e.g. rotation) the stack isn't re-derived.
        val startStack = if (savedInstanceState != null) listOf<NavKey>(NotebookListKey)
                         else runBlocking { startStack() }
        setContent {
            ObdavexTheme {
                // The stack is already resolved here, so composition never waits on the store.
                Surface(color = MaterialTheme.colorScheme.background) { AppNavigation(startStack) }
            }
        }
        // Another language makes the activity anew; the saved back stack brings the user back.
        val language = app.prefs.language.value
        lifecycleScope.launch { app.prefs.language.first { it != language }; recreate() }
    }

    /** Restored back stack for a cold start, or `[NotebookListKey]` if there's no valid last lesson. */
    private suspend fun startStack(): List<NavKey> {
        // With no saved last lesson, the notebooks list is the whole stack.
        val (nbId, lessonId) = app.prefs.lastLesson ?: return listOf(NotebookListKey)
        // Null means the lesson no longer exists, which fails the check below.
        val lesson = app.store.getLesson(lessonId)
        // -2 is the AI notebook's id.
        val isAi = nbId == -2L
        // Feature flags are read once; later changes don't alter this start stack.
        val f = app.prefs.features.value
        // Restore only if the lesson still exists in that notebook and its feature is on.
        val valid = lesson != null && lesson.notebookId == nbId && (!isAi || f.chat) && (isAi || f.study)
        // Clearing the stale entry keeps later cold starts from retrying a lesson that can't open.
        if (!valid) { app.prefs.clearLastLesson(); return listOf(NotebookListKey) }
        // Always seed the notebooks root so back from the lesson lands there;
        // a regular lesson also seeds its notebook's lesson list in between.
        return if (nbId == -2L) listOf(NotebookListKey, LessonKey(nbId, lessonId))
               else listOf(NotebookListKey, LessonListKey(nbId), LessonKey(nbId, lessonId))
    }
}
