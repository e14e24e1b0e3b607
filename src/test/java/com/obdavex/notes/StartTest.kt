/*
 * Launches MainActivity under Robolectric and checks what the first screens show. The tests cover
 * a cold start against stub servers, reopening or clearing the last lesson, a pending crash
 * leading to feedback with diagnostics on, and a language change reaching the screens. Each test
 * prepares prefs or the store first, then launches the activity and waits for a known text,
 * because the screens fill in asynchronously.
 */
package com.obdavex.notes

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obdavex.notes.stubs.StubServer
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.noties.jlatexmath.JLatexMathInitProvider

/** The app as it starts: Android (Robolectric) creates ObdavexApp and MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * This is the application object Robolectric created for the test; tests write its prefs and
     * store before the activity is launched.
     */
    private val app = ApplicationProvider.getApplicationContext<ObdavexApp>()

    // The screens load from the store off the main thread.
    private fun awaitText(id: Int) = awaitText(app.getString(id))

    /**
     * waitUntil polls the semantics tree for up to 10 seconds and fails the test with a timeout if
     * no node carries the text.
     */
    private fun awaitText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Collects Text semantics depth-first, taking a node's own texts before its children's, over
     * whatever tree is passed in.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)

    /** The README's start: the stand-in servers run and the settings point at them; prints the first screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun coldStartShowsTheNotebooks() {
        // Android installs the manifest's providers before the app runs; Robolectric leaves that to the start.
        Robolectric.setupContentProvider(JLatexMathInitProvider::class.java)
        // The server is stopped in finally, so a failed wait or screenshot does not leave it
        // running.
        val server = StubServer().start()
        try {
            // commit writes synchronously, so both URLs are stored before the activity starts and
            // reads them.
            app.getSharedPreferences("api", 0).edit().putString("endpoint", server.url).commit()
            app.getSharedPreferences("support", 0).edit().putString("base_url", server.url).commit()
            ActivityScenario.launch(MainActivity::class.java)
            awaitText(R.string.notebooks_empty)
            println("First screen: " + texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()))
            val screenshot = File("target/start-screen.png")
            screenshot.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${screenshot.absolutePath}")
        } finally {
            server.stop()
        }
    }

    @Test
    fun lastLessonReopensAboveTheNotebooks() {
        // The general chat is fetched with a blocking call so that its ids exist before they are
        // saved as the last lesson.
        val chat = runBlocking { app.store.generalChat() }
        app.prefs.setLastLesson(chat.notebookId, chat.id)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        awaitText(R.string.general_chat_welcome)
        // Back from the reopened lesson must land on the notebook list beneath it.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        awaitText(R.string.notebooks_empty)
    }

    @Test
    fun lastLessonThatIsGoneIsCleared() {
        // prefs.lastLesson must read null once the launched app has found no lesson for these ids.
        app.prefs.setLastLesson(-2, 99)
        ActivityScenario.launch(MainActivity::class.java)
        awaitText(R.string.notebooks_empty)
        assertNull(app.prefs.lastLesson)
    }

    @Test
    fun pendingCrashOffersTheFeedbackDraft() {
        // join waits until the throwing thread has ended, so the throw is over before onCreate
        // runs again.
        thread { throw IllegalStateException("boom") }.join()
        app.onCreate() // the next start
        ActivityScenario.launch(MainActivity::class.java)
        awaitText(R.string.crash_title)
        // attach-diagnostics is the checkbox tag on SupportScreen, so the review path must open
        // feedback with diagnostics already on.
        rule.onNodeWithTag("crash-review").performClick()
        rule.onNodeWithTag("attach-diagnostics").assertIsOn()
    }

    /** Settings → Language: the activity is made anew on Settings in that language; back finds the list in it too. */
    @Test
    fun languageChoiceReachesTheScreens() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        awaitText(R.string.notebooks_empty)
        rule.onNodeWithContentDescription(app.getString(R.string.settings)).performClick()
        // The language list can be taller than the screen, so the option is scrolled into view
        // before the click.
        rule.onNodeWithText("中文").performScrollTo().performClick()
        // The Chinese texts are matched as literals, so the check does not depend on which
        // language app.getString resolves to after the switch.
        awaitText("外观")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        awaitText("还没有笔记本。新建一个开始吧。")

        rule.onNodeWithContentDescription("设置").performClick()
        rule.onNodeWithText("English").performScrollTo().performClick()
        awaitText(R.string.appearance)
    }
}
