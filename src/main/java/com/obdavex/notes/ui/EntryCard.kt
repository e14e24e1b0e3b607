/*
 * Renders one thread entry as a card and routes its buttons either to StudyViewModel or to the
 * caller's optional callbacks. EntryCard takes the label, indent, colour and border from the
 * entry's kind, depth, practice flag and focus. It then draws the optional avatar, hands the body
 * to EntryContent, and ends with a row of actions chosen first by kind and then by state. Delete
 * and the template choice each open from a local remembered flag. TemplateMenu lists a null "no
 * template" option before the templates and reports the picked id.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryKind
import com.obdavex.notes.data.EntryState
import com.obdavex.notes.data.Template
import com.obdavex.notes.settings.AvatarFiles
import com.obdavex.notes.study.StudyViewModel

/**
 * One question (depth 0) or reply (depth 1) of a thread with its actions. A question can be
 * archived or restored and deleted; an unfinished reply stopped, a failed or stopped one retried,
 * a complete one added to review ([onReview]). [onRetryTemplate] retries a question with another
 * template; both are left out where the action is not offered.
 */
@Composable
fun EntryCard(
    entry: Entry,
    depth: Int,
    number: Int?,
    entries: List<Entry>,
    templates: List<Template>,
    practice: Boolean,
    focused: Boolean,
    vm: StudyViewModel,
    onRetryTemplate: ((Entry, Long?) -> Unit)? = null,
    onReview: ((Long) -> Unit)? = null,
) {
    val context = LocalContext.current
    // Only USER entries count as questions; every other kind is handled as a reply, whatever depth
    // the caller passes.
    val question = entry.kind == EntryKind.USER
    // Both flags use plain remember, so an open delete dialog or template menu closes on rotation
    // or when the card leaves composition.
    var deleting by remember { mutableStateOf(false) }
    var choosing by remember { mutableStateOf(false) }
    // The start indent grows 24 dp per depth step: depth 0 starts at 12 dp and depth 1 at 36 dp.
    // Only a focused card gets the 2 dp primary-coloured border.
    Surface(
        modifier = Modifier.widthIn(max = 840.dp).fillMaxWidth()
            .padding(start = 12.dp + 24.dp * depth, end = 12.dp, top = 4.dp, bottom = 4.dp),
        shape = MaterialTheme.shapes.medium,
        color = if (question) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface,
        border = if (focused) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else softBorder(),
    ) {
        Column {
            // The question case is checked first, so a USER entry keeps the question label even
            // when practice is true.
            val label = when {
                question -> R.string.question_number
                practice -> R.string.solution_number
                else -> R.string.reply_number
            }
            val template = templates.firstOrNull { it.id == entry.templateId }?.let { displayName(it, context) }
            // Without a number the whole label line is skipped, template name included. When the
            // entry's templateId matches no template, listOfNotNull drops the name and no " · "
            // separator appears.
            number?.let {
                Text(
                    listOfNotNull(context.getString(label, it), template).joinToString(" · "),
                    Modifier.padding(start = 12.dp, top = 8.dp),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // The assistant's avatar, when one was chosen in the settings; looked up once per card.
            val avatar = remember { AvatarFiles(context).file.takeIf { it.exists() } }
            // Questions never show the avatar. A reply shows it only if the file existed when the
            // card was first composed.
            if (!question && avatar != null) PhotoThumb(avatar, Modifier.padding(start = 12.dp, top = 8.dp).size(32.dp))
            EntryContent(entry, context)
            Row(Modifier.padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                if (question) {
                    // A template retry is hidden while any direct child reply of this question is
                    // still PENDING.
                    val pending = entries.any { it.parentEntryId == entry.id && it.state == EntryState.PENDING }
                    // One button toggles both ways: an archived thread passes false to restore it,
                    // any other passes true to archive it.
                    TextButton({ vm.archiveThread(entry.id, !entry.archived) }) {
                        Text(context.getString(if (entry.archived) R.string.restore else R.string.archive))
                    }
                    TextButton({ deleting = true }) { Text(context.getString(R.string.delete)) }
                    // The Box anchors the dropdown to the retry button so the menu opens beside
                    // it.
                    if (onRetryTemplate != null && !pending) Box {
                        TextButton({ choosing = true }) { Text(context.getString(R.string.retry_template)) }
                        TemplateMenu(choosing, templates, { choosing = false }) { onRetryTemplate(entry, it) }
                    }
                } else when (entry.state) {
                    // The stop action calls vm.cancel with no entry id.
                    EntryState.PENDING -> TextButton({ vm.cancel() }) { Text(context.getString(R.string.cancel_reply)) }
                    // Archived failed or stopped replies get no retry button. The retry is sent
                    // with the parent question's id, and a reply with no parent id makes the click
                    // do nothing.
                    EntryState.FAILED, EntryState.CANCELLED -> if (!entry.archived) {
                        TextButton({ entry.parentEntryId?.let { vm.retry(it) } }) { Text(context.getString(R.string.retry)) }
                    }
                    // A complete reply shows the review button only when the caller supplied
                    // onReview. The button passes the reply's own id, not the question's.
                    EntryState.COMPLETE -> onReview?.let {
                        TextButton({ it(entry.id) }) { Text(context.getString(R.string.add_to_review)) }
                    }
                }
            }
        }
    }
    // The dialog sits outside the Surface so it is not clipped by the card. Confirming passes this
    // entry's id to deleteThread, and onDismiss is what resets the flag.
    if (deleting) {
        ConfirmDialog(
            title = context.getString(R.string.delete_thread_title),
            message = context.getString(R.string.delete_thread_body),
            onConfirm = { vm.deleteThread(entry.id) },
            onDismiss = { deleting = false },
        )
    }
}

/** "No template" and the templates; picking one passes its id (null for none) and closes. */
@Composable
internal fun TemplateMenu(expanded: Boolean, templates: List<Template>, onDismiss: () -> Unit, onPick: (Long?) -> Unit) {
    // Prepending null makes "no template" always the first item. On every click onDismiss runs
    // before onPick, so the menu is already told to close when the pick is reported.
    val context = LocalContext.current
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        (listOf(null) + templates).forEach { template ->
            DropdownMenuItem(
                text = { Text(template?.let { displayName(it, context) } ?: context.getString(R.string.no_template)) },
                onClick = {
                    onDismiss()
                    onPick(template?.id)
                },
            )
        }
    }
}
