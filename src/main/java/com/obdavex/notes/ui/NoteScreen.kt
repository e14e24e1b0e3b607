/*
 * Loads a notebook, lesson and entry together and drives an editor for the entry's text. Every
 * action runs as a coroutine in the screen's scope. The field is seeded once from the stored note
 * and kept in saveable state. The save, export, share and delete helpers receive the field or note
 * state together with the shared message state. The export launcher passes the picked document URI
 * on to exportNote.
 */
package com.obdavex.notes.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.data.NotebookStore
import kotlinx.coroutines.launch

/**
 * One note: its text to edit and save, delete after a confirm, export as HTML to a document the
 * user picks, share, add to review, and open its lesson at the note. The message line shows what
 * the last action gave.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteScreen(
    store: NotebookStore,
    notebookId: Long,
    lessonId: Long,
    noteId: Long,
    onBack: () -> Unit,
    onOpenLesson: (Long?) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // null until the first load; after it, a null note means the note is gone.
    val loaded by rememberStoreValue(store, notebookId, lessonId, noteId) {
        // All three lookups share one load block. A missing notebook row leaves first null, and
        // the name falls back to the general chat title below.
        Triple(it.getNotebook(notebookId), it.getLesson(lessonId), it.getEntry(noteId))
    }
    // noteState is kept as a State so the export and share helpers can read the note when they
    // run, not when the button was drawn.
    val noteState = remember { derivedStateOf { loaded?.third } }
    val note = noteState.value
    // The AI notebook has no notebooks row.
    val notebookName = loaded?.first?.name ?: context.getString(R.string.general_chat)
    val lessonName = loaded?.second?.title.orEmpty()
    // The name is fixed per note: noteId 42 gives note-42.html. It is the suggested export name
    // and is also passed to shareNote.
    val fileName = "note-$noteId.html"
    // Keyed by noteId, so opening a different note starts with an empty field and an unset filled
    // flag.
    val text = rememberSaveable(noteId) { mutableStateOf("") }
    // The field takes the saved text once, so reloads after a save or rotation keep the edits.
    var filled by rememberSaveable(noteId) { mutableStateOf(false) }
    // Runs whenever the loaded note changes. After the first fill, later reloads are ignored, and
    // a null note leaves the field as it is.
    LaunchedEffect(note) {
        if (note != null && !filled) {
            text.value = note.text
            filled = true
        }
    }
    // Not keyed by noteId, unlike the text and filled states.
    val message = rememberSaveable { mutableStateOf("") }
    var confirmDelete by rememberSaveable { mutableStateOf(false) }
    // Cancelling the picker gives a null URI, and nothing is exported.
    val exporter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/html")) { uri ->
        if (uri != null) scope.launch { exportNote(context, uri, notebookName, lessonName, noteState, message) }
    }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(context.getString(R.string.edit_note)) },
            navigationIcon = { ActionIcon(R.drawable.ic_back, context.getString(R.string.back), onBack) },
            actions = {
                if (note != null) ActionIcon(R.drawable.ic_delete, context.getString(R.string.delete_note)) { confirmDelete = true }
            },
            colors = obdavexTopBarColors(),
        )
    }) { padding ->
        Column(
            modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Three cases in order: nothing loaded yet, loaded but the entry is gone, or the
            // editor with its actions.
            when {
                loaded == null -> Text(context.getString(R.string.loading))
                note == null -> Text(context.getString(R.string.note_deleted))
                else -> {
                    OutlinedTextField(
                        value = text.value,
                        onValueChange = { text.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(context.getString(R.string.note_content)) },
                        minLines = 6,
                    )
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Save passes the edited field state, not the loaded note's stored text.
                        Button(onClick = { scope.launch { saveNoteText(store, noteId, context, text, message) } }) {
                            Text(context.getString(R.string.save))
                        }
                        // A note written under an entry opens the lesson there.
                        TextButton(onClick = { onOpenLesson(note.parentEntryId ?: note.id) }) {
                            Text(context.getString(R.string.back_to_source))
                        }
                        TextButton(onClick = {
                            scope.launch {
                                // Only one review record per source note: added is true only when
                                // no record has this note as its source.
                                val added = store.findReviewRecordBySource(notebookId, noteId) == null
                                if (added) {
                                    // Title and summary come from the loaded note's stored text,
                                    // so unsaved edits in the field are not used.
                                    val (title, summary) = ReviewDefaults.fromNote(note.text, context.getString(R.string.note_content))
                                    store.addReviewRecord(notebookId, title, summary, sourceEntryId = noteId)
                                }
                                setNoteMessage(message, context.getString(if (added) R.string.added_to_review else R.string.already_in_review))
                            }
                        }) { Text(context.getString(R.string.add_to_review)) }
                        // Opens the system create-document picker with fileName suggested; the
                        // chosen URI goes to the launcher above.
                        TextButton(onClick = { exporter.launch(fileName) }) {
                            Text(context.getString(R.string.export_html))
                        }
                        TextButton(onClick = {
                            scope.launch { shareNote(context, fileName, notebookName, lessonName, noteState, message) }
                        }) { Text(context.getString(R.string.share_note)) }
                    }
                    if (message.value.isNotEmpty()) {
                        Text(message.value, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
    // onBack is handed to deleteNoteAndGoBack, so leaving the screen happens from inside that
    // coroutine.
    if (confirmDelete) {
        ConfirmDialog(
            title = context.getString(R.string.delete_note_title),
            message = context.getString(R.string.delete_note_body),
            onConfirm = { scope.launch { deleteNoteAndGoBack(store, noteId, onBack) } },
            onDismiss = { confirmDelete = false },
        )
    }
}
