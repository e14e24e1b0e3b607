/*
 * Holds the feedback draft, its optional preview, the send status and the update message as
 * StateFlows that SupportScreen collects. Every draft change goes through edit and save, which
 * store to app.feedbackDrafts before publishing, so the stored draft and the shown one stay equal.
 * submit sends the open preview's body if there is one and refuses drafts past their maximum age.
 * On success it records the report id in the draft, so the draft still reads as sent after a
 * restart.
 */
package com.obdavex.notes.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdavex.notes.ObdavexApp
import com.obdavex.notes.R
import com.obdavex.notes.settings.AppLanguage
import com.obdavex.notes.support.FeedbackDraft
import com.obdavex.notes.support.FeedbackResult
import com.obdavex.notes.support.PendingSubmission
import com.obdavex.notes.support.SupportClient
import com.obdavex.notes.support.UpdateException
import com.obdavex.notes.support.UpdateFailure
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The feedback draft, its preview and submit, and the update check. */
class SupportViewModel(private val app: ObdavexApp) : ViewModel() {
    private val _draft = MutableStateFlow(app.feedbackDrafts.load())
    val draft: StateFlow<FeedbackDraft> = _draft.asStateFlow()
    private val _preview = MutableStateFlow<FeedbackPreview?>(null)
    val preview: StateFlow<FeedbackPreview?> = _preview.asStateFlow()
    // A draft sent before shows as received.
    private val _status = MutableStateFlow<FeedbackStatus?>(_draft.value.sent?.let { FeedbackStatus.Received(it) })
    internal val status: StateFlow<FeedbackStatus?> = _status.asStateFlow()
    private val _update = MutableStateFlow<String?>(null)
    /** The update check's message, null before the first check. */
    val update: StateFlow<String?> = _update.asStateFlow()
    /**
     * This is read once, when the view model is made; the version shown and compared in
     * checkUpdate does not change afterwards.
     */
    val appInfo = app.diagnostics.appInfo()

    fun setDescription(text: String) = edit { it.copy(description = text.take(FeedbackDraft.MAX_DESCRIPTION)) }

    fun setAttachDiagnostics(attach: Boolean) = edit { it.copy(attachDiagnostics = attach) }

    // An edit of a new or already sent draft starts a new submission.
    private fun edit(change: (FeedbackDraft) -> FeedbackDraft) {
        val draft = _draft.value.let {
            // A new submission id and timestamp are given only when createdAt is 0 or the draft
            // was sent. Otherwise the id is kept, so all edits and retries of an unsent draft
            // carry the same submissionId.
            if (it.createdAt == 0L || it.sent != null) {
                it.copy(sent = null, createdAt = System.currentTimeMillis(), submissionId = UUID.randomUUID().toString())
            } else it
        }
        save(change(draft))
        // Any edit clears the old status, so a Failed or Expired line disappears as soon as the
        // draft changes.
        _status.value = null
    }

    private fun save(draft: FeedbackDraft) {
        app.feedbackDrafts.save(draft)
        _draft.value = draft
    }

    fun openPreview() {
        val submission = _draft.value.submission(app.diagnostics)
        _preview.value = FeedbackPreview.from(submission.submissionId, submission.body)
    }

    fun closePreview() {
        _preview.value = null
    }

    fun discard() {
        save(FeedbackDraft())
        _preview.value = null
        _status.value = null
    }

    /** Sends the previewed body, or the draft's when no preview is open. */
    fun submit() {
        val draft = _draft.value
        // With a preview open, the previewed id and body go out unchanged, while the age still
        // comes from the draft's createdAt.
        val submission = _preview.value?.let { PendingSubmission(it.submissionId, it.body, draft.createdAt) }
            ?: draft.submission(app.diagnostics)
        // Example: a draft created at time t and submitted at t + MAX_AGE_MILLIS + 1 becomes
        // Expired without any network call.
        if (System.currentTimeMillis() - submission.createdAtMillis > FeedbackDraft.MAX_AGE_MILLIS) {
            _status.value = FeedbackStatus.Expired
            return
        }
        // Sending is set before the coroutine starts, so canSend on the screen turns false at the
        // next recomposition, while the request is still pending.
        _status.value = FeedbackStatus.Sending
        viewModelScope.launch {
            _status.value = when (val result = SupportClient.of(app).send(submission)) {
                is FeedbackResult.Received -> {
                    save(draft.copy(sent = result.reportId))
                    FeedbackStatus.Received(result.reportId)
                }
                is FeedbackResult.Failed -> FeedbackStatus.Failed(result.reason, result.retryAfterSeconds)
            }
        }
    }

    fun checkUpdate() {
        // Strings come from AppLanguage.context so the messages follow the app's chosen language.
        // Only UpdateException is caught, and an HTTP failure shows its code.
        val context = AppLanguage.context(app)
        _update.value = context.getString(R.string.checking_update)
        viewModelScope.launch {
            _update.value = try {
                val latest = SupportClient.of(app).latestVersion()
                if (SupportClient.isNewer(latest, appInfo.versionName)) context.getString(R.string.update_available, latest)
                else context.getString(R.string.update_latest)
            } catch (e: UpdateException) {
                if (e.failure == UpdateFailure.HTTP) context.getString(R.string.update_failed_http, e.code)
                else context.getString(R.string.update_failed)
            }
        }
    }
}
