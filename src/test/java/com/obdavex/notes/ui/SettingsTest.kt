/*
 * Tests the key settings, the general settings and the template screens under Robolectric against
 * a stub server. Before each test the server's URL is written into the "api" preferences. click()
 * scrolls before tapping because these screens scroll. Each step is checked both on screen and in
 * the stored settings or store.
 */
package com.obdavex.notes.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.obdavex.notes.ObdavexApp
import com.obdavex.notes.R
import com.obdavex.notes.settings.AppLanguage
import com.obdavex.notes.settings.UiLanguage
import com.obdavex.notes.study.StudyPrompts
import com.obdavex.notes.stubs.StubServer
import com.obdavex.notes.ui.theme.ObdavexTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<ObdavexApp>()
    private val server = StubServer().start()

    @Before
    fun setUp() {
        // commit writes synchronously, so the endpoint is set before any screen makes a request.
        app.getSharedPreferences("api", 0).edit().putString("endpoint", server.url).commit()
    }

    @After
    fun tearDown() = server.stop()

    private fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    /**
     * Scrolls first, as the target may lie below the fold.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun shows(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun templates() = runBlocking { app.store.listTemplates() }

    /**
     * Counts only text fields inside a dialog; index 0 is the name field.
     */
    private fun dialogField(index: Int) = rule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[index]

    @Test
    fun keyIsSavedTestedAndCleared() {
        rule.setContent { ObdavexTheme { KeySettingsScreen(app.apiSettings) {} } }
        click(str(R.string.test_connection))
        // With no key saved, the test reports the key as missing.
        shows(str(R.string.key_missing))

        rule.onNode(hasSetTextAction()).performTextReplacement(" sk-test ")
        click(str(R.string.save))
        // The saved key is trimmed.
        assertEquals("sk-test", app.apiSettings.key())
        shows(str(R.string.key_ready))
        // A blank field tests the saved key.
        click(str(R.string.test_connection))
        shows(str(R.string.connection_ok, 2))

        // A typed key is tested as typed, not saved.
        rule.onNode(hasSetTextAction()).performTextReplacement("sk-wrong")
        click(str(R.string.test_connection))
        shows(str(R.string.connection_auth_failed))
        assertEquals("sk-test", app.apiSettings.key())

        // Clearing asks for a confirm before the key is removed.
        click(str(R.string.clear_key))
        rule.onNodeWithText(str(R.string.confirm)).performClick()
        shows(str(R.string.key_cleared))
        assertEquals(false, app.apiSettings.hasKey())
    }

    @Test
    fun defaultModelAndDarkTheme() {
        app.apiSettings.saveKey("sk-test")
        var background = Color.Unspecified
        rule.setContent {
            ObdavexTheme {
                background = MaterialTheme.colorScheme.background
                SettingsScreen(app.apiSettings, {}, {}, {}) {}
            }
        }
        // The list of models comes with a connection test.
        click(str(R.string.test_connection))
        shows(str(R.string.connection_ok, 2))
        click(str(R.string.available_models))
        rule.onNode(hasText("DeepSeek Vision", substring = true) and hasAnyAncestor(isPopup())).performClick()
        rule.waitForIdle()
        // Picking a model from the list also sets the effort to "high".
        assertEquals("deepseek-vision" to "high", app.apiSettings.model() to app.apiSettings.effort())
        // A blank id is not saved.
        rule.onNodeWithTag("model-id").performScrollTo().performTextReplacement(" ")
        assertEquals("deepseek-vision", app.apiSettings.model())

        // Kept for comparison once the dark mode switch is tapped.
        val light = background
        click(str(R.string.dark_mode))
        rule.waitForIdle()
        assertNotEquals(light, background)
    }

    @Test
    fun templatesAreCreatedEditedAndDeleted() {
        // The built-in template is made with the database and shown in the app's language.
        app.prefs.setLanguage(UiLanguage.ZH)
        rule.setContent { ObdavexTheme { TemplateScreen(app.store) {} } }
        shows(AppLanguage.context(app).getString(R.string.guided_template_name))
        // The built-in template's subtitle joins the built-in label and the guided prompt for
        // "zh".
        shows(str(R.string.template_builtin) + " · " + StudyPrompts.of("zh").guided)

        rule.onNodeWithText(str(R.string.create)).performClick()
        dialogField(0).performTextReplacement("Quiz")
        // The instruction is stored trimmed, as the assert checks.
        rule.onNodeWithTag("template-instruction").performTextReplacement(" End with a question. ")
        rule.onNodeWithText(str(R.string.save)).performClick()
        rule.waitUntil { templates().size == 2 }
        // The new template is listed after the built-in one.
        assertEquals("End with a question.", templates()[1].instruction)

        click("Quiz")
        rule.onNodeWithTag("template-instruction").performTextReplacement("End with two questions.")
        dialogField(0).performTextReplacement("Quiz 2")
        rule.onNodeWithText(str(R.string.save)).performClick()
        rule.waitUntil { templates()[1].name == "Quiz 2" }
        assertEquals("End with two questions.", templates()[1].instruction)

        // The second delete button belongs to the user's template, after the built-in one.
        rule.onAllNodesWithText(str(R.string.delete))[1].performClick()
        rule.onNodeWithText(str(R.string.confirm)).performClick()
        rule.waitUntil { templates().size == 1 }
    }

    @Test
    fun invalidSkillLinkIsRefused() {
        rule.setContent { ObdavexTheme { TemplateScreen(app.store) {} } }
        // A link of this form is refused with a message, and no template is added.
        rule.onNode(hasSetTextAction()).performTextReplacement("http://github.com/owner/repo")
        click(str(R.string.skill_fetch))
        shows(str(R.string.skill_invalid_url))
        assertEquals(1, templates().size)
    }
}
