/*
 * Tests the notebook list, the lesson list and the theme under Robolectric with the app's real
 * store and generator. The notebook test walks a full lifecycle through menus and dialogs: create
 * a course and a linked practice notebook, rename, delete, then open a notebook and the general
 * chat. After each step it reads the store back. The lesson test does the same for lessons of one
 * notebook through content descriptions. The theme test reads colors and type sizes from inside
 * the composition after the saved settings change.
 */
package com.obdavex.notes.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.obdavex.notes.ObdavexApp
import com.obdavex.notes.R
import com.obdavex.notes.data.Lesson
import com.obdavex.notes.data.Notebook
import com.obdavex.notes.data.NotebookKind
import com.obdavex.notes.settings.TextSize
import com.obdavex.notes.settings.ThemeMode
import com.obdavex.notes.ui.theme.ObdavexTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val rule = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<ObdavexApp>()

    private fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun notebooks() = runBlocking { app.store.listNotebooks() }

    // The screens load from the store off the main thread, so the test waits for what they show.
    private fun waitFor(text: String, count: Int = 1) =
        rule.waitUntil { rule.onAllNodesWithText(text).fetchSemanticsNodes().size == count }

    /**
     * Limited to popups, so a dropdown item is not confused with a button that has the same label.
     */
    private fun menuItem(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isPopup()))

    @Test
    fun notebooksAreCreatedEditedDeletedAndOpened() {
        var opened: Notebook? = null
        var chat: Lesson? = null
        rule.setContent {
            ObdavexTheme {
                // The first callback receives the opened notebook and the last receives the chat
                // lesson.
                NotebookListScreen(app.store, app.generator, { opened = it }, {}, { chat = it })
            }
        }
        waitFor(str(R.string.notebooks_empty))

        click(str(R.string.new_notebook))
        menuItem(str(R.string.new_course)).performClick()
        // A blank name is refused: save stays disabled.
        rule.onNodeWithText(str(R.string.save)).assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("   ")
        rule.onNodeWithText(str(R.string.save)).assertIsNotEnabled()
        // The spaces around the name are trimmed on save, as checked below.
        rule.onNode(hasSetTextAction()).performTextReplacement(" Algebra ")
        click(str(R.string.save))
        rule.waitUntil { notebooks().size == 1 }

        // A practice notebook linked to the course through the course picker.
        click(str(R.string.new_notebook))
        menuItem(str(R.string.new_practice)).performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("Drills")
        // The course picker shows its current value, none, and tapping it lists the courses.
        click(str(R.string.none))
        menuItem("Algebra").performClick()
        click(str(R.string.save))
        rule.waitUntil { notebooks().size == 2 }
        // The store lists the course first and the practice notebook second.
        val (course, practice) = notebooks()
        assertEquals("Algebra" to NotebookKind.COURSE, course.name to course.kind)
        assertEquals(NotebookKind.PRACTICE, practice.kind)
        assertEquals(course.id, practice.linkedCourseId)
        waitFor(str(R.string.linked_course, "Algebra"))

        // Edit the course's name.
        rule.onAllNodesWithContentDescription(str(R.string.more_options))[0].performClick()
        menuItem(str(R.string.edit)).performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("Geometry")
        click(str(R.string.save))
        rule.waitUntil { notebooks()[0].name == "Geometry" }
        // The practice notebook stays linked by id after the rename.
        assertEquals(course.id, notebooks()[1].linkedCourseId)

        // Delete the practice notebook after the confirm; scrolled up first, clear of the floating button.
        rule.onNode(hasScrollAction()).performScrollToKey(practice.id)
        // Once scrolled, the second more-options button is the practice notebook's.
        rule.onAllNodesWithContentDescription(str(R.string.more_options))[1].performClick()
        menuItem(str(R.string.delete)).performClick()
        click(str(R.string.confirm))
        rule.waitUntil { notebooks().size == 1 }
        // A count of 0 waits until no node shows that text.
        waitFor("Drills", 0)

        waitFor("Geometry")
        click("Geometry")
        assertEquals(course.id, opened?.id)
        click(str(R.string.general_chat))
        rule.waitUntil { chat != null }
        assertEquals(-2L, chat!!.notebookId)
    }

    @Test
    fun lessonsAreCreatedRenamedAndDeleted() {
        val notebook = runBlocking { app.store.createNotebook(NotebookKind.COURSE, "Physics", null)!! }
        val opened = mutableListOf<Lesson>()
        rule.setContent {
            ObdavexTheme {
                LessonListScreen(app.store, app.generator, notebook.id, null, onOpenLesson = { opened += it }, onBack = {})
            }
        }
        val lessons = { runBlocking { app.store.listLessons(notebook.id) } }
        // The button label is the new-session string formatted with the session word.
        val create = str(R.string.new_session, str(R.string.session))
        click(create)
        rule.waitUntil { opened.size == 1 }
        click(create)
        rule.waitUntil { opened.size == 2 }
        // Each new lesson takes the next ordinal, starting at 1.
        assertEquals(listOf(1, 2), opened.map { it.ordinal })
        waitFor(str(R.string.lesson_numbered, 1))
        waitFor(str(R.string.lesson_numbered, 2))

        rule.onAllNodesWithContentDescription(str(R.string.rename_session, str(R.string.session)))[0].performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement(" ")
        rule.onNodeWithText(str(R.string.save)).assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("Vectors")
        click(str(R.string.save))
        rule.waitUntil { lessons()[0].title == "Vectors" }

        // Deletes the second lesson, so the one left is the first created.
        rule.onAllNodesWithContentDescription(str(R.string.delete_session))[1].performClick()
        click(str(R.string.confirm))
        rule.waitUntil { lessons().size == 1 }
        assertEquals(opened[0].id, lessons().single().id)
        waitFor(str(R.string.lesson_numbered, 2), 0)
    }

    @Test
    fun themeFollowsSavedModeAndTextSize() {
        app.prefs.setThemeMode(ThemeMode.DARK)
        app.prefs.setTextSize(TextSize.LARGEST)
        var dark = false
        var bodySize = 0f
        rule.setContent {
            ObdavexTheme {
                // The background counts as dark when its luminance is below one half.
                dark = MaterialTheme.colorScheme.background.luminance() < 0.5f
                bodySize = MaterialTheme.typography.bodyLarge.fontSize.value
            }
        }
        rule.waitForIdle()
        assertTrue(dark)
        // LARGEST scales the 16sp body size by 1.5, to 24sp.
        assertEquals(16f * 1.5f, bodySize, 0.01f)
        // A change in settings applies at once.
        app.prefs.setThemeMode(ThemeMode.LIGHT)
        rule.waitForIdle()
        assertFalse(dark)
    }
}
