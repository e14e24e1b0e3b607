/*
 * Exercises the course handbook and review screens against the real store under Robolectric. Each
 * test creates a course notebook, composes a screen, acts through it, and then reads the store
 * back. Along the way it checks how imported markdown is split into sections, that a save from a
 * stale revision is refused, that bookmarks and the outline jump, that the knowledge switch turns
 * off, and how review records change and link to their sources. handbook() sets up the math
 * renderer before composing, so it must precede any handbook checks. Waits allow ten seconds
 * because loading and saving happen off the main thread.
 */
package com.obdavex.notes.ui

import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.obdavex.notes.ObdavexApp
import com.obdavex.notes.R
import com.obdavex.notes.data.EntryKind
import com.obdavex.notes.data.NotebookKind
import com.obdavex.notes.data.ReviewStatus
import com.obdavex.notes.study.CourseHandbookViewModel
import com.obdavex.notes.ui.theme.ObdavexTheme
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.noties.jlatexmath.JLatexMathAndroid

@RunWith(RobolectricTestRunner::class)
class CourseTest {
    @get:Rule
    val rule = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<ObdavexApp>()
    /**
     * A getter, so every use reads app.store afresh.
     */
    private val store get() = app.store

    private fun str(id: Int) = app.getString(id)
    /**
     * Runs suspending store calls in runBlocking, so they can also be used inside waitUntil
     * conditions.
     */
    private fun <T> io(block: suspend () -> T) = runBlocking { block() }
    private fun await(node: SemanticsMatcher) = rule.waitUntil(10_000) { rule.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Waits for a node with that text inside a dialog, then returns it, so the same text behind
     * the dialog is never matched.
     */
    private fun inDialog(text: String) = (hasText(text) and hasAnyAncestor(isDialog())).let { await(it); rule.onNode(it) }
    private fun course() = io { store.createNotebook(NotebookKind.COURSE, "Physics", null)!!.id }

    private fun handbook(id: Long): CourseHandbookViewModel {
        // Robolectric starts no manifest providers, so jLatexMath's init provider is run by hand.
        JLatexMathAndroid.init(app)
        // Returned so a test can call import on it directly.
        val vm = CourseHandbookViewModel(app, id, SavedStateHandle())
        rule.setContent { ObdavexTheme { CourseHandbookScreen(vm, null) {} } }
        return vm
    }

    @Test
    fun importedHandbookIsReadEditedAndAStaleSaveKeepsTheDraft() {
        val id = course()
        val vm = handbook(id)
        val file = File(app.cacheDir, "course.md")
        // The dollar signs are escaped for Kotlin templates. The text holds a setext heading with
        // inline math, a fenced block with a "#" line, and a "##" subsection with display math.
        file.writeText("Forces\n======\nNewton: \$F=ma\$\n```\n# not a heading\n```\n## Motion\n\$\$v=at\$\$\n")
        // Waiting for the empty-document message ensures the screen has loaded before the import.
        await(hasText(str(R.string.document_empty)))
        // Importing only fills the draft; nothing is stored until save is tapped.
        rule.runOnIdle { vm.import(Uri.fromFile(file)) }
        await(hasTestTag("save-document"))
        rule.onNodeWithTag("save-document").performClick()
        // Both sections read their formula as math (each gets a copy-source button).
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("copy-math-source")).fetchSemanticsNodes().size == 2 }
        // The setext heading opens a section; the fenced "#" line does not.
        assertEquals(listOf("Forces", "Forces / Motion"), io { store.readCourseSections(id) }.map { it.headingPath })
        rule.onNodeWithText("# not a heading", substring = true).assertIsDisplayed()

        rule.onNodeWithTag("edit-document").performClick()
        rule.onNodeWithTag("document-input").performTextReplacement("# Waves\nv = f λ")
        rule.onNodeWithTag("save-document").performClick()
        await(hasText("Waves"))

        // Another save lands while editing: this one is refused, and the draft stays open.
        rule.onNodeWithTag("edit-document").performClick()
        // This save moves the revision on, so the revision under the open draft is now stale.
        io { store.saveCourseDocument(id, "# Elsewhere", store.getCourseDocument(id)!!.revision) }
        rule.onNodeWithTag("document-input").performTextReplacement("# Mine")
        rule.onNodeWithTag("save-document").performClick()
        rule.onNodeWithTag("document-error").assertIsDisplayed()
        rule.onNodeWithText(str(R.string.document_save_conflict)).assertIsDisplayed()
        rule.onNodeWithText("# Mine").assertIsDisplayed()
        // The store keeps the save made from outside, not the draft.
        assertEquals("# Elsewhere", io { store.getCourseDocument(id)!!.markdown })
    }

    @Test
    fun outlineAndBookmarksJumpAndTheKnowledgeSwitchTurnsOff() {
        val id = course()
        // Thirty sections, S0 to S29, each with one body line.
        io { store.saveCourseDocument(id, (0 until 30).joinToString("\n") { "# S$it\nBody $it" }, null) }
        handbook(id)
        await(hasTestTag("document-reader"))
        // The first bookmark button belongs to S0.
        rule.onAllNodesWithText(str(R.string.document_add_bookmark)).onFirst().performClick()
        rule.waitUntil(10_000) { io { store.readCourseBookmarks(id) }.map { it.headingPath } == listOf("S0") }

        rule.onNodeWithText(str(R.string.document_outline)).performClick()
        // The outline list is lazy, so it is scrolled to index 25 before S25 can be found.
        rule.onNode(hasScrollToIndexAction() and hasAnyAncestor(isDialog())).performScrollToIndex(25)
        inDialog("S25").performClick()
        rule.onNodeWithText("Body 25").assertIsDisplayed()
        // After the jump, the first section has left the composition.
        rule.onNodeWithText("Body 0").assertDoesNotExist()

        rule.onNodeWithText(str(R.string.document_bookmarks)).performClick()
        inDialog("S0").performClick()
        rule.onNodeWithText("Body 0").assertIsDisplayed()
        rule.onNodeWithText(str(R.string.document_bookmarks)).performClick()
        // Deletes the only bookmark from within the bookmarks dialog.
        inDialog(str(R.string.delete)).performClick()
        rule.waitUntil(10_000) { io { store.readCourseBookmarks(id) }.isEmpty() }

        // The knowledge switch is the only toggleable node on screen.
        rule.onNode(isToggleable()).performClick()
        rule.waitUntil(10_000) { !io { store.getCourseDocument(id)!!.enabled } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    fun reviewCardFromAReplyIsChangedEditedOpenedAndDeleted() {
        val id = course()
        val lesson = io { store.createLesson(id) }
        val question = io { store.addEntry(lesson, EntryKind.USER, "What is ATP?\nIn cells") }
        val reply = io { store.addEntry(lesson, EntryKind.ASSISTANT, "Energy currency.", question.id) }
        val note = io { store.addEntry(lesson, EntryKind.NOTE, "ATP note") }
        // The card's title and summary are built the same way as when a card is made from a reply,
        // with "Card" as the fallback.
        val (title, summary) = ReviewDefaults.fromAssistantReply(question.text, reply.id, reply.text, "Card")
        // Two records: one sourced from the reply, one from the note with an empty summary.
        io { store.addReviewRecord(id, title, summary, reply.id); store.addReviewRecord(id, "Note card", "", note.id) }
        val opened = mutableListOf<ReviewSourceDestination>()
        rule.setContent { ObdavexTheme { CourseReviewScreen(store, id, {}) { opened += it } } }
        // The reply's card is listed first, as the later checks rely on.
        fun card() = io { store.listReviewRecords(id) }.first()

        await(hasText("What is ATP?"))
        // At the default (narrow) screen the chips wrap, so the third one is whole and tappable.
        rule.onAllNodesWithText(str(R.string.status_understood)).onFirst().assertIsDisplayed().performClick()
        rule.waitUntil(10_000) { card().status == ReviewStatus.UNDERSTOOD }

        rule.onAllNodesWithText(str(R.string.edit)).onFirst().performClick()
        // The title is typed with spaces around it and is stored trimmed.
        rule.onNode(hasSetTextAction() and hasText("What is ATP?")).performTextReplacement(" ATP ")
        inDialog(str(R.string.save)).performClick()
        rule.waitUntil(10_000) { card().title == "ATP" }

        // Taps the source button at the given index, then waits for the callback to add one
        // destination.
        fun open(index: Int) {
            val count = opened.size
            rule.onAllNodesWithText(str(R.string.review_source))[index].performScrollTo().performClick()
            rule.waitUntil(10_000) { opened.size > count }
        }
        open(0)
        open(1)
        // Once the thread is archived, the reply's card opens the archive instead of the chat.
        io { store.archiveThread(question.id, true) }
        open(0)
        assertEquals(listOf(ReviewSourceDestination.Chat(lesson, reply.id), ReviewSourceDestination.Note(lesson, note.id),
            ReviewSourceDestination.Archived(lesson)), opened)

        rule.onAllNodesWithText(str(R.string.delete_review_record)).onFirst().performClick()
        inDialog(str(R.string.confirm)).performClick()
        // After the confirm, only the note's card is left.
        rule.waitUntil(10_000) { io { store.listReviewRecords(id) }.map { it.title } == listOf("Note card") }
    }
}
