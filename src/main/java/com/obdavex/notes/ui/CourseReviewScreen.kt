/*
 * Lists a notebook's review records from the store and drives the add, edit and delete dialogs for
 * them. Records arrive through rememberStoreValue and stay null until loaded. Each row gets the
 * shared scope, notice and dialog ids, so it can open a dialog or report an error. An editingId of
 * 0 opens blank fields for a new record, and any other id opens that record's values; saves and
 * deletes run in coroutines.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.data.NotebookStore
import kotlinx.coroutines.launch

/** A course's review cards: change a status, edit, delete, add one by hand, open a card's source. */
@Composable
fun CourseReviewScreen(
    store: NotebookStore,
    notebookId: Long,
    onBack: () -> Unit,
    onOpenEntry: (ReviewSourceDestination) -> Unit,
) {
    val context = LocalContext.current
    // null until the first load, which keeps it distinct from an empty list.
    val records by rememberStoreValue(store, notebookId) { it.listReviewRecords(notebookId) }
    val scope = rememberCoroutineScope()
    // Shown as an error line at the top of the list; rows and the delete helper write into it.
    val notice = remember { mutableStateOf<String?>(null) }
    // null shows no dialog; 0L is the dialog for a new card.
    val editingId = rememberSaveable { mutableStateOf<Long?>(null) }
    // Holds the record awaiting delete confirmation; saveable so the dialog survives recreation.
    val deletingId = rememberSaveable { mutableStateOf<Long?>(null) }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(context.getString(R.string.course_review)) },
            navigationIcon = { ActionIcon(R.drawable.ic_back, context.getString(R.string.back), onBack) },
            actions = { ActionIcon(R.drawable.ic_plus, context.getString(R.string.new_review_record)) { editingId.value = 0L } },
            colors = obdavexTopBarColors(),
        )
    }) { padding ->
        val list = records.orEmpty()
        LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            notice.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            // Only a loaded, empty list shows the empty state.
            if (records?.isEmpty() == true) item { EmptyState(R.drawable.whale_01_06, context.getString(R.string.review_empty)) }
            // Keys are record ids, so rows keep their state when records are added or removed.
            items(list.size, { list[it].id }) {
                CourseReviewItem(it, list, scope, store, notebookId, notice, context, editingId, deletingId, onOpenEntry)
            }
        }
    }
    editingId.value?.let { id ->
        val record = records?.firstOrNull { it.id == id }
        // 0L always opens, with empty fields; any other id opens only once its record is in the
        // loaded list.
        if (id == 0L || record != null) ReviewDialog(
            remember(id) { ReviewDialogState(record?.title.orEmpty(), record?.summary.orEmpty()) },
            context.getString(if (id == 0L) R.string.new_review_record else R.string.edit_review_record),
            onSave = { title, summary ->
                val saved = if (id == 0L) store.addReviewRecord(notebookId, title, summary, null) > 0
                else store.updateReviewRecord(notebookId, id, title, summary)
                if (saved) null else context.getString(R.string.save_failed)
            },
            onDismiss = { editingId.value = null },
        )
    }
    deletingId.value?.let { id ->
        ConfirmDialog(
            context.getString(R.string.delete_review_record),
            context.getString(R.string.delete_review_confirm),
            onConfirm = { scope.launch { deleteReviewRecordAndReport(store, notebookId, id, context, notice, deletingId) } },
            onDismiss = { deletingId.value = null },
        )
    }
}

/** Title and summary fields; it stays open with the message when a save fails. */
@Composable
private fun ReviewDialog(state: ReviewDialogState, title: String, onSave: suspend (String, String) -> String?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(state.title, { state.title = it }, label = { Text(context.getString(R.string.review_topic)) }, singleLine = true)
                OutlinedTextField(state.summary, { state.summary = it }, label = { Text(context.getString(R.string.review_notes)) }, minLines = 3)
                // Set by a failed save, which keeps the dialog open.
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton({ scope.launch { saveReviewRecordEdit(state, context, onSave, onDismiss) } }, enabled = state.title.isNotBlank()) {
                Text(context.getString(R.string.save))
            }
        },
        dismissButton = { TextButton(onDismiss) { Text(context.getString(R.string.cancel)) } },
    )
}
