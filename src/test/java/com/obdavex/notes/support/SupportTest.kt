/*
 * Exercises the support features through the real view model and screen against a stub server
 * whose URL goes into the "support" preferences. It covers crash capture across starts, the
 * feedback preview, submission and its failures, draft discard and the update check. Results are
 * observed by idling the main looper, so awaitUntil does that repeatedly until the tested state
 * changes. Drafts persist in app.feedbackDrafts, which every SupportViewModel made from the
 * application shares.
 */
package com.obdavex.notes.support

import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.obdavex.notes.ObdavexApp
import com.obdavex.notes.R
import com.obdavex.notes.stubs.StubServer
import com.obdavex.notes.ui.FeedbackStatus
import com.obdavex.notes.ui.SupportScreen
import com.obdavex.notes.ui.SupportViewModel
import com.obdavex.notes.ui.theme.ObdavexTheme
import java.io.IOException
import java.security.MessageDigest
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    @get:Rule
    val rule = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<ObdavexApp>()
    private val server = StubServer().start()

    @Before
    fun setUp() {
        // commit makes the stub URL visible before any view model reads it.
        app.getSharedPreferences("support", 0).edit().putString("base_url", server.url).commit()
    }

    @After
    fun tearDown() = server.stop()

    private fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    /**
     * Builds a view model with the description typed in and the diagnostics box set as the test
     * needs.
     */
    private fun vm(description: String, attach: Boolean = false) = SupportViewModel(app).apply {
        setDescription(description)
        setAttachDiagnostics(attach)
    }

    // Runs the main looper until [done] holds.
    private fun awaitUntil(done: () -> Boolean) {
        // 500 rounds with a 10 ms sleep give up after about five seconds plus idling time.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun submitted(vm: SupportViewModel): FeedbackStatus? {
        vm.submit()
        // Sending is the state during submission, so any other value means the request finished.
        awaitUntil { vm.status.value != FeedbackStatus.Sending }
        return vm.status.value
    }

    @Test
    fun uncaughtExceptionLeavesPendingCrashForNextStart() {
        // The thread dies from an uncaught exception, and join waits until that thread,
        // uncaught-exception handling included, has ended.
        thread { throw IllegalStateException("boom") }.join()
        // A new Diagnostics stands in for the next start and reads the crash stored by the last
        // one.
        val next = Diagnostics(app)
        assertTrue(next.hasPendingCrash())
        assertEquals(IllegalStateException::class.java.name, next.crash!!.chain[0].type)
        // Dismissed, it is not offered again, but this run's reports still attach it.
        next.dismissCrash()
        assertFalse(next.hasPendingCrash())
        // Dismissal is stored, so a fresh Diagnostics also sees no pending crash.
        assertFalse(Diagnostics(app).hasPendingCrash())
        assertEquals(next.crash, next.report().crash)
    }

    @Test
    fun previewShowsDescriptionAndAttachedDiagnostics() {
        // A recorded failure gives the attached diagnostics something to show in the preview.
        app.diagnostics.recordFailure(DiagnosticOperation.NOTE_SHARE, IOException("disk"))
        rule.setContent { ObdavexTheme { SupportScreen(SupportViewModel(app), onBack = {}) } }
        rule.onNodeWithTag("feedback-description").performTextInput("Sharing fails")
        // performScrollTo brings the toggle into view before the click.
        rule.onNodeWithTag("attach-diagnostics").performScrollTo().performClick()
        rule.onNodeWithText(str(R.string.preview_feedback)).performScrollTo().performClick()
        rule.onNodeWithText(str(R.string.feedback_preview_title)).assertExists()
        // The quoted operation name and the exception class in the preview show that the
        // diagnostics were attached.
        rule.onNodeWithText("\"NOTE_SHARE\"", substring = true).assertExists()
        rule.onNodeWithText("java.io.IOException", substring = true).assertExists()
        // Without diagnostics only the description goes.
        val plain = vm("Sharing fails").apply { openPreview() }.preview.value!!
        assertEquals("Sharing fails", plain.description)
        assertNull(plain.diagnostics)
        // With no diagnostics, the shared text is the description alone.
        assertEquals("Sharing fails", plain.shareText("Diagnostics"))
    }

    @Test
    fun submitSendsThePreviewedBodyAndGetsItsReportId() {
        val vm = vm("Crash on start", attach = true)
        vm.openPreview()
        val body = vm.preview.value!!.body
        // The expected id is the SHA-256 of the previewed body as lowercase hex, cut to 12
        // characters.
        val id = MessageDigest.getInstance("SHA-256").digest(body.encodeToByteArray())
            .joinToString("") { "%02x".format(it) }.take(12)
        assertEquals(FeedbackStatus.Received(id), submitted(vm))
        // The stored draft records the received id as sent.
        assertEquals(id, app.feedbackDrafts.load().sent)
    }

    @Test
    fun submitFailsWithServerDownAndSaysSo() {
        // Stopping the server first makes the submit fail to connect.
        server.stop()
        rule.setContent { ObdavexTheme { SupportScreen(SupportViewModel(app), onBack = {}) } }
        rule.onNodeWithTag("feedback-description").performTextInput("Slow")
        rule.onNodeWithText(str(R.string.submit_feedback)).performScrollTo().performClick()
        // Waits up to 5 seconds for the unavailable message, after which the retry button must be
        // there.
        rule.waitUntil(5000) { rule.onAllNodesWithText(str(R.string.feedback_unavailable)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(str(R.string.retry_feedback)).assertExists()
    }

    @Test
    fun oversizedOrExpiredDraftIsNotReceived() {
        // With the stub's body limit at 10, the description alone is too large, so the submit
        // fails with TOO_LARGE and no further detail.
        server.support.maxBody = 10
        assertEquals(FeedbackStatus.Failed(FeedbackFailure.TOO_LARGE, null), submitted(vm("A long enough description")))
        // One millisecond past MAX_AGE_MILLIS makes the saved draft expired.
        val old = System.currentTimeMillis() - FeedbackDraft.MAX_AGE_MILLIS - 1
        app.feedbackDrafts.save(FeedbackDraft("Old", createdAt = old, submissionId = "s"))
        // Expired is read right after submit with no waiting, so it is set without a request.
        assertEquals(FeedbackStatus.Expired, SupportViewModel(app).apply { submit() }.status.value)
    }

    @Test
    fun discardClearsTheDraft() {
        val vm = vm("Never mind", attach = true)
        vm.openPreview()
        vm.discard()
        // Discarding resets the draft, both in memory and in storage, to a default FeedbackDraft
        // and closes the preview.
        assertEquals(FeedbackDraft(), vm.draft.value)
        assertNull(vm.preview.value)
        assertEquals(FeedbackDraft(), app.feedbackDrafts.load())
    }

    @Test
    fun updateCheckReportsLatestAvailableAndFailures() {
        val vm = SupportViewModel(app)
        fun check(): String? {
            vm.checkUpdate()
            // checking_update shows while the check runs, so any other text means it finished.
            awaitUntil { vm.update.value != str(R.string.checking_update) }
            return vm.update.value
        }
        server.support.latestVersion = vm.appInfo.versionName
        // When the stub reports this app's own version, the up-to-date message appears.
        assertEquals(str(R.string.update_latest), check())
        server.support.latestVersion = "1.10"
        assertEquals(str(R.string.update_available, "1.10"), check())
        server.support.latestVersion = "soon"
        // A version that does not parse gives the general failure.
        assertEquals(str(R.string.update_failed), check())
        server.routes.remove("GET /version/latest")
        // Without the route the stub answers 404, and that code appears in the HTTP failure
        // message.
        assertEquals(str(R.string.update_failed_http, 404), check())
    }
}
