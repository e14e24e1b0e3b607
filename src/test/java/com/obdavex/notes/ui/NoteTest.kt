/*
 * Tests the note screen with an activity-backed compose rule, so the screen can start document and
 * share intents. Robolectric shadows capture those intents and feed results back. show() creates a
 * course notebook whose name holds HTML special characters, adds a note to a new lesson, composes
 * NoteScreen and waits for the note's text. The tests cover adding to review once, saving an edit,
 * HTML export with escaping, recording a failed export, sharing through FileProvider, and
 * deleting.
 */
package com.obdavex.notes.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.obdavex.notes.ObdavexApp
import com.obdavex.notes.R
import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryKind
import com.obdavex.notes.data.NotebookKind
import com.obdavex.notes.support.DiagnosticOperation
import com.obdavex.notes.ui.theme.ObdavexTheme
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<ObdavexApp>()
    /**
     * Set by show() and read later when listing the notebook's review records.
     */
    private var notebookId = 0L

    private fun str(id: Int): String = app.getString(id)

    private fun click(id: Int) = rule.onNodeWithText(str(id)).performClick()

    // The store works off the main thread; the first screen of a run also loads Compose, so waits are generous.
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000, condition)

    private fun waitFor(text: String) = waitUntil { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    // A note written in a lesson of a course notebook, shown on its screen.
    private fun show(text: String, onBack: () -> Unit = {}, onOpenLesson: (Long?) -> Unit = {}): Entry {
        val note = runBlocking {
            // The "<1>" in the name lets the export test check that the notebook name is escaped
            // too.
            notebookId = app.store.createNotebook(NotebookKind.COURSE, "Algebra <1>", null)!!.id
            app.store.addEntry(app.store.createLesson(notebookId), EntryKind.NOTE, text)
        }
        rule.setContent { ObdavexTheme { NoteScreen(app.store, notebookId, note.lessonId, note.id, onBack, onOpenLesson) } }
        waitFor(text)
        return note
    }

    private fun entry(id: Long) = runBlocking { app.store.getEntry(id) }

    @Test
    fun noteIsAddedToReviewOnceEditedSavedAndOpensItsLesson() {
        var opened: Long? = null
        val note = show("x = 2", onOpenLesson = { opened = it })
        click(R.string.add_to_review)
        waitFor(str(R.string.added_to_review))
        // A second add is refused with a message, and only one record exists.
        click(R.string.add_to_review)
        waitFor(str(R.string.already_in_review))
        val record = runBlocking { app.store.listReviewRecords(notebookId) }.single()
        // The record's title is the note's text, and it points back to the note.
        assertEquals("x = 2" to note.id, record.title to record.sourceEntryId)

        rule.onNode(hasSetTextAction()).performTextReplacement("x = 3\nbecause 3 + 3 = 6")
        click(R.string.save)
        waitUntil { entry(note.id)?.text == "x = 3\nbecause 3 + 3 = 6" }
        waitFor(str(R.string.saved))

        click(R.string.back_to_source)
        // The callback receives the note's id.
        assertEquals(note.id, opened)
    }

    @Test
    fun exportWritesEscapedHtmlAndReportsFailure() {
        val note = show("<b>Tom & \"Jerry\"</b>")
        val activity = shadowOf(rule.activity)
        val written = ByteArrayOutputStream()
        val target = Uri.parse("content://docs/note.html")
        // Writes to this URI go into the in-memory buffer, which stands in for the picked
        // document.
        shadowOf(app.contentResolver).registerOutputStream(target, written)
        click(R.string.export_html)
        val request = activity.nextStartedActivityForResult.intent
        // The create-document request suggests a file name built from the note's id.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to "note-${note.id}.html", request.action to request.getStringExtra(Intent.EXTRA_TITLE))
        // Returns the target as if the user had picked it.
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(target))
        waitFor(str(R.string.exported))
        val html = written.toString("UTF-8")
        // Both the note text and the notebook name are HTML-escaped in the output.
        assertTrue(html, html.contains("&lt;b&gt;Tom &amp; &quot;Jerry&quot;&lt;/b&gt;") && html.contains("Algebra &lt;1&gt;"))

        // A stream that fails is reported and recorded.
        val broken = Uri.parse("content://docs/broken.html")
        // Every write throws, so the export fails.
        shadowOf(app.contentResolver).registerOutputStream(broken, object : OutputStream() {
            override fun write(b: Int) = throw IOException("disk full")
        })
        click(R.string.export_html)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(broken))
        waitFor(str(R.string.export_failed))
        // The failure is recorded as the newest diagnostic operation.
        assertEquals(DiagnosticOperation.NOTE_EXPORT, app.diagnostics.recentOperations().last().operation)
    }

    @Test
    fun shareOffersTheExportedFile() {
        val note = show("a < b")
        click(R.string.share_note)
        // Sharing starts its chooser through the application, so the app's shadow is polled.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val file = File(app.cacheDir, "exports/note-${note.id}.html")
        // The shared URI comes from the FileProvider for the exported file under cache/exports.
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.photos", file)
        @Suppress("DEPRECATION")
        assertEquals(Intent.ACTION_SEND to uri, send.action to send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(file.readText().contains("a &lt; b"))
    }

    @Test
    fun deleteGoesBackAndTheNoteIsGone() {
        var back = false
        val note = show("old idea", onBack = { back = true })
        rule.onNodeWithContentDescription(str(R.string.delete_note)).performClick()
        click(R.string.confirm)
        // After the confirm, deletion calls onBack and removes the entry.
        waitUntil { back }
        assertNull(entry(note.id))
    }
}
