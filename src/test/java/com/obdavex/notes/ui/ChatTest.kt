/*
 * Drives the study chat screen end to end under Robolectric against a local stub server and checks
 * both what the screen shows and what the store records. Each test instance makes its own course
 * notebook and lesson. It points the "api" preferences at the stub, saves a key, and builds a
 * StudyViewModel for that lesson. show() composes ChatScreen and swaps to ArchivedScreen once the
 * archive callback fires. Helpers type into the single text field, press send, open the overflow
 * menu, or seed question and answer pairs straight into the store. Every check waits on the
 * semantics tree or the store, because replies and saves finish off the main thread.
 */
package com.obdavex.notes.ui

import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.obdavex.notes.ObdavexApp
import com.obdavex.notes.R
import com.obdavex.notes.data.EntryKind
import com.obdavex.notes.data.EntryState
import com.obdavex.notes.data.NotebookKind
import com.obdavex.notes.data.Template
import com.obdavex.notes.stubs.StubServer
import com.obdavex.notes.study.StudyViewModel
import com.obdavex.notes.study.TurnContext
import com.obdavex.notes.ui.theme.ObdavexTheme
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val rule = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<ObdavexApp>()
    /**
     * Started while the instance is built, so each test gets its own stub; tearDown stops it.
     */
    private val server = StubServer().start()
    private val store = app.store
    /**
     * Field initializers run in order, before init, so the notebook and lesson exist before the
     * view model is built. runBlocking bridges the suspending store calls, and the !! fails
     * construction if no notebook comes back.
     */
    private val notebook = runBlocking { store.createNotebook(NotebookKind.COURSE, "Physics", null)!!.id }
    private val lesson = runBlocking { store.createLesson(notebook) }
    private val vm = StudyViewModel(app, notebook, lesson, SavedStateHandle())
    /**
     * Set by ChatScreen's fourth callback; the summary test compares it with the new note's id.
     */
    private var opened: Long? = null

    /**
     * Runs after the fields above, so server.url is already known when the endpoint is written.
     */
    init {
        endpoint(server.url)
        app.apiSettings.saveKey("sk-test")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * commit writes synchronously, so the new endpoint is in place before the next request; tests
     * call this again to switch paths between steps.
     */
    private fun endpoint(url: String) = app.getSharedPreferences("api", 0).edit().putString("endpoint", url).commit()
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun entries() = runBlocking { store.listEntries(lesson) }
    /**
     * Taps the first matching node only; with part set, a node whose text merely contains the
     * string also counts.
     */
    private fun click(text: String, part: Boolean = false) = rule.onAllNodesWithText(text, part)[0].performClick()
    /**
     * Polls up to five seconds for any node that contains the text, so partial reply strings can
     * be awaited.
     */
    private fun seen(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun replies(state: EntryState) = entries().filter { it.kind == EntryKind.ASSISTANT && it.state == state }

    /**
     * The archive flag lives in remembered state inside the composition. Once ArchivedScreen
     * shows, its callback is empty, so a test cannot come back to the chat.
     */
    private fun show() = rule.setContent {
        ObdavexTheme {
            var archive by remember { mutableStateOf(false) }
            if (archive) ArchivedScreen(vm) {} else ChatScreen(vm, null, {}, { opened = it }, { archive = true })
        }
    }

    /**
     * onNode needs exactly one text field on screen, or it throws.
     */
    private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)
    private fun send() = rule.onNodeWithContentDescription(str(R.string.send)).performClick()
    private fun ask(text: String) = type(text).also { send() }

    private fun menu(item: Int) {
        rule.onNodeWithContentDescription(str(R.string.more_options)).performClick()
        // Matching only inside the popup keeps an identically labelled on-screen button, such as a
        // thread's archive action, from being clicked instead.
        rule.onNode(hasText(str(item)) and hasAnyAncestor(isPopup())).performClick()
    }

    /**
     * The answer is linked to its question through parentEntryId, so the pair shows as one
     * finished thread.
     */
    private fun thread(question: String, answer: String) = runBlocking {
        val q = store.addEntry(lesson, EntryKind.USER, question)
        store.addEntry(lesson, EntryKind.ASSISTANT, answer, parentEntryId = q.id)
    }

    @Test
    fun askWithHandbookSectionAndTemplate() {
        runBlocking {
            // A single "# Inertia" heading gives the handbook exactly one section to offer.
            store.saveCourseDocument(notebook, "# Inertia\nInertia keeps a body moving.", null)
            store.saveTemplate(Template(0, "Brief", "Answer in one line.", 0))
        }
        show()
        // A blank question shows the required message and stores nothing, as the next two lines
        // check.
        ask(" ")
        seen(str(R.string.question_required))
        assertEquals(emptyList<Any>(), entries())

        type("What is inertia?")
        // Typing the question brings up the matching handbook section as a pickable suggestion.
        seen("Inertia")
        click("Inertia")
        click(str(R.string.no_template))
        click("Brief")
        send()
        // The stub's reply echoes the question, the number of reference sections and the template
        // instruction, which shows that all three reached the request.
        seen("you asked \"What is inertia?\". Using 1 reference section(s). Following: Answer in one line.")
        val question = entries().first()
        // The question keeps its turn context as JSON, and its knowledge list holds only the
        // picked section.
        assertEquals("Inertia", TurnContext.fromJson(question.contextJson).knowledge.single().headingPath)
        // Sending also records this notebook and lesson as the last one used.
        assertEquals(notebook to lesson, app.prefs.lastLesson)
        rule.onNodeWithText(str(R.string.question_number, 1) + " · Brief").assertExists()
    }

    @Test
    fun cancelThenRetryAfterFailure() {
        // On this path the reply stays pending long enough for the cancel button to be tapped.
        endpoint(server.url + "/delay/3000")
        show()
        ask("Slow question")
        seen(str(R.string.cancel_reply))
        click(str(R.string.cancel_reply))
        // Cancelling marks the assistant entry CANCELLED in the store, not just on screen.
        rule.waitUntil(5000) { replies(EntryState.CANCELLED).size == 1 }
        seen(str(R.string.cancelled))

        endpoint(server.url)
        // With a wrong key, the retry fails with the authentication message.
        app.apiSettings.saveKey("sk-wrong")
        click(str(R.string.retry))
        seen(str(R.string.error_auth))
        app.apiSettings.saveKey("sk-test")
        click(str(R.string.retry))
        seen("you asked \"Slow question\"")
        // After the good retry, the earlier failure is still there as exactly one FAILED reply.
        assertEquals(1, replies(EntryState.FAILED).size)
    }

    @Test
    fun photoQuestionToTheLessonsOwnModel() {
        // Writes a real PNG into the cache so the import has a readable file.
        val png = File(app.cacheDir, "dot.png").apply {
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0))
        }
        show()
        // Only the vision model reads photos: the lesson gets it as its own model.
        rule.onNodeWithTag("session-model").performClick()
        rule.onNodeWithTag("model-id").performTextReplacement("deepseek-vision")
        click(str(R.string.save))
        // The lesson's own model is stored in prefs, keyed by lesson and the current API choice.
        assertEquals("deepseek-vision", app.prefs.sessionModel(lesson, app.apiSettings.choice()).model)
        rule.onNode(hasText("dsv.", substring = true)).assertExists()

        // A picked file that can't be read is left out.
        vm.addPhotos(listOf(Uri.fromFile(png), Uri.fromFile(File(app.cacheDir, "gone.png"))))
        seen(str(R.string.image_import_failed_count, 1))
        rule.onNodeWithText(str(R.string.remove_photo_number, 1)).assertExists()
        // Only one photo was attached, so there is no remove button for a second.
        rule.onNodeWithText(str(R.string.remove_photo_number, 2)).assertDoesNotExist()

        ask("What is shown?")
        // The stub reports how many images the request carried.
        seen("with 1 image(s)")
        val photo = entries().first().images.single()
        // The attached photo was copied under filesDir/photos, named as stored on the entry.
        assertTrue(File(app.filesDir, "photos/$photo").exists())
    }

    @Test
    fun archiveThreadAndFindItInArchive() {
        thread("Why is the sky blue?", "Scattering.")
        thread("Why is grass green?", "Chlorophyll.")
        show()
        seen("Why is grass green?")
        // The jump button is labelled with the question's number and text.
        rule.onNodeWithContentDescription(str(R.string.jump_to_question, 1, "Why is the sky blue?")).performClick()
        seen("Why is the sky blue?")
        click(str(R.string.archive))
        // Archiving a thread marks both of its entries, so the count is 2.
        rule.waitUntil(5000) { entries().count { it.archived } == 2 }
        // This wait uses waitUntil's default timeout, as the row only has to leave the
        // composition.
        rule.waitUntil { rule.onAllNodesWithText("Why is the sky blue?").fetchSemanticsNodes().isEmpty() }

        menu(R.string.archive)
        seen(str(R.string.archive_title, runBlocking { store.getLesson(lesson)!!.title }))
        seen("Why is the sky blue?")
        click(str(R.string.restore))
        rule.waitUntil(5000) { entries().none { it.archived } }
        // The archive lists only archived threads, so the other thread is not shown.
        rule.onNodeWithText("Why is grass green?").assertDoesNotExist()
    }

    @Test
    fun summaryAndSuggestedTitle() {
        thread("How do magnets attract iron filings?", "Through their magnetic field.")
        show()
        menu(R.string.summarize)
        // Summarizing adds a NOTE entry to the lesson.
        rule.waitUntil(5000) { entries().any { it.kind == EntryKind.NOTE } }
        // The list is lazy, so it is scrolled until the summary row is composed.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Summary of 1 question(s)", substring = true))
        seen(str(R.string.summary_created))
        click("Summary of 1 question(s)", part = true)
        // Tapping the summary passes the note's id to the open callback.
        assertEquals(entries().single { it.kind == EntryKind.NOTE }.id, opened)

        menu(R.string.suggest_title)
        seen(str(R.string.title_suggestion_label))
        click(str(R.string.use_suggested_title))
        // Only the end of the suggested title is checked.
        rule.waitUntil(5000) { runBlocking { store.getLesson(lesson)!!.title }.endsWith(" magnets attract iron filings") }
        rule.onNodeWithText(str(R.string.title_suggestion_label)).assertDoesNotExist()
    }
}
