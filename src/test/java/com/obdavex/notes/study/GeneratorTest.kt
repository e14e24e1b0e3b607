/*
 * Drives the study generator end to end against a local stub server. Each test points the "api"
 * preferences at the server, saves a key, adds user entries and lets the generator write the reply
 * entries. ask adds a question, starts the generation, waits for the generator to go idle and
 * returns the single entry whose parent is that question. Preferences and the store belong to the
 * shared application, so a test that needs a clean lesson makes one.
 */
package com.obdavex.notes.study

import com.obdavex.notes.ObdavexApp
import com.obdavex.notes.R
import com.obdavex.notes.ai.AiError
import com.obdavex.notes.ai.ModelChoice
import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryKind
import com.obdavex.notes.data.EntryState
import com.obdavex.notes.data.NotebookKind
import com.obdavex.notes.stubs.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GeneratorTest {
    private val app = RuntimeEnvironment.getApplication() as ObdavexApp
    private val server = StubServer().start()
    /**
     * Read through a getter, so each use takes the generator the application holds at that moment.
     */
    private val generator get() = app.generator
    private val store get() = app.store

    @Before
    fun setUp() {
        endpoint(server.url)
        // The stub accepts this key, and a later test shows that a different one fails with the
        // auth error.
        app.apiSettings.saveKey("sk-test")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * commit writes synchronously, so the endpoint is in place before the next request.
     */
    private fun endpoint(url: String) = app.getSharedPreferences("api", 0).edit().putString("endpoint", url).commit()

    private suspend fun lesson(): Pair<Long, Long> {
        val notebook = store.createNotebook(NotebookKind.COURSE, "Physics", null)!!.id
        return notebook to store.createLesson(notebook)
    }

    // Asks [question] in [at] and returns the reply once the generation ends; [meanwhile] runs while it does.
    private suspend fun ask(
        question: String, at: Pair<Long, Long>? = null, images: List<String> = emptyList(), meanwhile: () -> Unit = {},
    ): Entry {
        val (notebook, lesson) = at ?: lesson()
        val q = store.addEntry(lesson, EntryKind.USER, question, images = images)
        // true means the generation started for this question.
        assertTrue(generator.ask(notebook, lesson, q.id))
        // meanwhile runs after the start and before the wait, so it can act on a generation that
        // is still running.
        meanwhile()
        generator.awaitIdle()
        // single fails if the question got no reply or more than one.
        return store.listEntries(lesson).single { it.parentEntryId == q.id }
    }

    @Test
    fun turnStoresCompleteReply() = runBlocking {
        val at = lesson()
        ask("What is inertia?", at)
        val reply = ask("And mass?", at)
        assertEquals(EntryState.COMPLETE, reply.state)
        // The earlier thread went along: this is the lesson's second user turn.
        assertEquals("Tutor answer 2: you asked \"And mass?\".", reply.text)
    }

    @Test
    fun photosNeedAVisionModel() = runBlocking {
        File(app.filesDir, "photos").mkdirs()
        File(app.filesDir, "photos/p.jpg").writeBytes(byteArrayOf(1, 2, 3))
        // The default model takes no images, so the reply stores the image error text instead of
        // an answer.
        assertEquals(app.getString(R.string.error_image), ask("This one", images = listOf("p.jpg")).text)

        val at = lesson()
        // Choosing a vision model for this lesson lets the photo through, and the stub reports the
        // image count.
        app.prefs.setSessionModel(at.second, ModelChoice("deepseek-vision", "high"))
        val reply = ask("This one", at, listOf("p.jpg"))
        assertTrue(reply.text, reply.text.endsWith("\"This one\" with 1 image(s)."))
    }

    @Test
    fun cancelAndFailureStoreTheirText() = runBlocking {
        val at = lesson()
        // The delay path slows the stub's answer, so meanwhile runs while the generation is still
        // going.
        endpoint(server.url + "/delay/300")
        // Another notebook's or lesson's change leaves the generation running.
        assertEquals(EntryState.COMPLETE, ask("Slow", at) { generator.cancelIfAffected(at.first + 1, at.second + 1) }.state)
        endpoint(server.url + "/delay/5000")
        // Giving only the matching notebook cancels the running generation, and the stored reply
        // is CANCELLED with the cancelled text.
        val cancelled = ask("Slower", at) { generator.cancelIfAffected(at.first) }
        assertEquals(EntryState.CANCELLED, cancelled.state)
        assertEquals(app.getString(R.string.cancelled), cancelled.text)

        endpoint(server.url)
        app.apiSettings.saveKey("sk-wrong")
        // A wrong key ends the turn FAILED, with the auth error message as its text.
        val failed = ask("Any question")
        assertEquals(EntryState.FAILED, failed.state)
        assertEquals(app.getString(R.string.error_auth), failed.text)
    }

    @Test
    fun summaryAndTitleSuggestion() = runBlocking {
        val (notebook, lesson) = lesson()
        // An empty lesson still starts the title job, which ends with the empty-extract message in
        // status.
        assertTrue(generator.suggestTitle(notebook, lesson))
        generator.awaitIdle()
        assertEquals(app.getString(R.string.title_extract_empty), generator.status.value.message)

        val q = store.addEntry(lesson, EntryKind.USER, "How do magnets attract iron filings?")
        store.addEntry(lesson, EntryKind.ASSISTANT, "Through their magnetic field.", parentEntryId = q.id)
        // The stub's summary lists each question and is stored as a new NOTE entry.
        assertTrue(generator.summarize(notebook, lesson))
        generator.awaitIdle()
        val note = store.listEntries(lesson).single { it.kind == EntryKind.NOTE }
        assertEquals("Summary of 1 question(s):\n- How do magnets attract iron filings?", note.text)

        generator.suggestTitle(notebook, lesson)
        generator.awaitIdle()
        val suggestion = generator.status.value.titleSuggestion!!
        assertEquals(lesson, suggestion.lessonId)
        // The title is a yyyy-MM-dd date, a space and the topic; the date is matched by pattern
        // because it depends on the clock.
        assertTrue(suggestion.title, suggestion.title.matches(Regex("\\d{4}-\\d{2}-\\d{2} magnets attract iron filings")))
    }

    @Test
    fun modelsAndMissingKey() = runBlocking {
        // refreshModels also updates the models flow read on the next line.
        val models = app.apiSettings.refreshModels("")
        assertEquals(listOf("deepseek-chat", "deepseek-vision"), app.apiSettings.models.value.map { it.id })
        // The second model, deepseek-vision, lists image among its input modalities.
        assertTrue("image" in models[1].inputModalities)

        app.apiSettings.clearKey()
        // With the key cleared, a blank argument gives MissingKey.
        assertThrows(AiError.MissingKey::class.java) { runBlocking { app.apiSettings.refreshModels(" ") } }
        // A turn without a key stores the key error text as its reply.
        assertEquals(app.getString(R.string.error_key), ask("Without a key").text)
    }
}
