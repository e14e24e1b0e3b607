/*
 * Renders the help and feedback page from the view model's draft, preview, status and update
 * flows, and sends every edit and button press back to it. All lasting state stays in the view
 * model; only the short-lived notice lives here. The page shows the app version with an update
 * check, the feedback editor with its diagnostics checkbox, the action buttons, and a status line
 * chosen by the current FeedbackStatus. While a preview exists, a dialog shows the exact
 * description and diagnostics that would go out, and offers send, share as a text file, or close.
 */
package com.obdavex.notes.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obdavex.notes.R
import com.obdavex.notes.support.FeedbackDraft
import com.obdavex.notes.support.FeedbackFailure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportScreen(vm: SupportViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED, and each new
    // value recomposes the page.
    val draft by vm.draft.collectAsStateWithLifecycle()
    val preview by vm.preview.collectAsStateWithLifecycle()
    val status by vm.status.collectAsStateWithLifecycle()
    val update by vm.update.collectAsStateWithLifecycle()
    // Share, copy and discard outcomes.
    var notice by remember { mutableStateOf<String?>(null) }
    // Preview and submit share this gate: a blank description, a draft already sent, or a send in
    // flight disables both. For example, after a Received result the draft carries sent, so both
    // stay off until an edit starts a new submission in the view model.
    val canSend = draft.description.isNotBlank() && draft.sent == null && status != FeedbackStatus.Sending
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(context.getString(R.string.support_title)) },
            navigationIcon = { ActionIcon(R.drawable.ic_back, context.getString(R.string.back), onBack) },
            colors = obdavexTopBarColors(),
        )
    }) { padding ->
        Column(
            Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(context.getString(R.string.support_hint))
            Text(context.getString(R.string.support_version_title), style = MaterialTheme.typography.titleMedium)
            Text(context.getString(R.string.version_line, vm.appInfo.versionName, vm.appInfo.versionCode))
            // Nothing is drawn below the button until the view model sets a message, because
            // update stays null before the first check.
            TextButton(onClick = CheckUpdateFunction(vm)) { Text(context.getString(R.string.check_update)) }
            update?.let { Text(it) }

            Text(context.getString(R.string.feedback_title), style = MaterialTheme.typography.titleMedium)
            // Each keystroke goes through setDescription, which cuts the text to MAX_DESCRIPTION,
            // so the counter never shows a length above the limit.
            OutlinedTextField(
                value = draft.description,
                onValueChange = vm::setDescription,
                modifier = Modifier.fillMaxWidth().testTag("feedback-description"),
                label = { Text(context.getString(R.string.feedback_description)) },
                supportingText = {
                    Text(context.getString(R.string.feedback_counter, draft.description.length, FeedbackDraft.MAX_DESCRIPTION))
                },
                minLines = 4,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // StartTest finds this box by its test tag after a crash report opens the page.
                Checkbox(
                    checked = draft.attachDiagnostics,
                    onCheckedChange = vm::setAttachDiagnostics,
                    modifier = Modifier.testTag("attach-diagnostics"),
                )
                Text(context.getString(R.string.attach_diagnostics))
            }
            Text(context.getString(R.string.feedback_notice), style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = OpenPreviewFunction(vm), enabled = canSend) {
                    Text(context.getString(R.string.preview_feedback))
                }
                Button(onClick = SubmitFunction(vm), enabled = canSend) { Text(context.getString(R.string.submit_feedback)) }
                // Discard is not gated by canSend, so it runs even during a send, and then shows
                // its notice.
                TextButton(onClick = {
                    DiscardFunction(vm)()
                    notice = context.getString(R.string.discarded)
                }) { Text(context.getString(R.string.discard_feedback)) }
            }
            // Binding status to s lets each branch use the smart-cast fields of Received and
            // Failed; null means there is nothing to report, so nothing is drawn.
            when (val s = status) {
                FeedbackStatus.Sending -> Text(context.getString(R.string.sending_feedback))
                is FeedbackStatus.Received -> {
                    Text(context.getString(R.string.feedback_received, s.reportId))
                    TextButton(onClick = {
                        context.getSystemService(ClipboardManager::class.java)!!
                            .setPrimaryClip(ClipData.newPlainText(context.getString(R.string.copy_report_id), s.reportId))
                        notice = context.getString(R.string.copied)
                    }) { Text(context.getString(R.string.copy_report_id)) }
                }
                is FeedbackStatus.Failed -> {
                    Text(context.getString(failureText(s.reason)))
                    // Retry is not gated by canSend and appears only when status is Failed. The
                    // view model resends the same submission id unless an edit has started a new
                    // one.
                    TextButton(onClick = SubmitFunction(vm)) { Text(context.getString(R.string.retry_feedback)) }
                }
                // The view model sets Expired without contacting the server when the draft is
                // older than FeedbackDraft.MAX_AGE_MILLIS.
                FeedbackStatus.Expired -> Text(context.getString(R.string.feedback_expired))
                null -> {}
            }
            notice?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }

    // The dialog is drawn only while the view model holds a preview. Send calls submit before
    // closePreview because submit reads the open preview to send its exact body; closing first
    // would make it rebuild the submission from the draft.
    preview?.let { p ->
        AlertDialog(
            onDismissRequest = ClosePreviewFunction(vm),
            title = { Text(context.getString(R.string.feedback_preview_title)) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(context.getString(R.string.preview_note), style = MaterialTheme.typography.bodySmall)
                    Text(context.getString(R.string.preview_description_label), style = MaterialTheme.typography.titleSmall)
                    Text(p.description)
                    Text(context.getString(R.string.preview_diagnostics_label), style = MaterialTheme.typography.titleSmall)
                    // When the preview has no diagnostics, the diagnostics_none text stands in.
                    Text(p.diagnostics ?: context.getString(R.string.diagnostics_none))
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    vm.submit()
                    vm.closePreview()
                }) { Text(context.getString(R.string.send)) }
            },
            dismissButton = {
                Row {
                    // The share runs in the composition's coroutine scope: only the file write
                    // moves to Dispatchers.IO. Any exception from building the text, writing the
                    // file, making the URI or starting the chooser becomes share_unavailable.
                    // Success only means the chooser was opened.
                    TextButton(onClick = {
                        scope.launch {
                            // The text file goes out through the FileProvider's cache/exports path.
                            notice = runCatching {
                                val text = p.shareText(context.getString(R.string.preview_diagnostics_label))
                                val file = withContext(Dispatchers.IO) { writeFeedbackFile(context, text) }
                                // getUriForFile throws unless the authority matches a declared
                                // provider and the file lies under one of its paths; runCatching
                                // turns that into share_unavailable.
                                val uri = FileProvider.getUriForFile(context, "${context.packageName}.photos", file)
                                // FLAG_GRANT_READ_URI_PERMISSION lets the app picked in the
                                // chooser read the content URI without file access of its own.
                                context.startActivity(
                                    Intent.createChooser(
                                        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri)
                                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                                        context.getString(R.string.share_feedback_title),
                                    ),
                                )
                            }.fold({ context.getString(R.string.share_handed_off) }, { context.getString(R.string.share_unavailable) })
                        }
                    }) { Text(context.getString(R.string.share)) }
                    TextButton(onClick = ClosePreviewFunction(vm)) { Text(context.getString(R.string.close)) }
                }
            },
        )
    }
}

/**
 * Because the when is used as an expression with no else, it must cover every FeedbackFailure
 * value, so a new value does not compile until it gets a string here.
 */
private fun failureText(reason: FeedbackFailure) = when (reason) {
    FeedbackFailure.OFFLINE -> R.string.feedback_offline
    FeedbackFailure.RATE_LIMITED -> R.string.feedback_rate_limited
    FeedbackFailure.TOO_LARGE -> R.string.feedback_too_large
    FeedbackFailure.REJECTED -> R.string.feedback_rejected
    FeedbackFailure.CONFLICT -> R.string.feedback_conflict
    FeedbackFailure.UNAVAILABLE -> R.string.feedback_unavailable
    FeedbackFailure.BAD_RESPONSE -> R.string.feedback_bad_response
}
