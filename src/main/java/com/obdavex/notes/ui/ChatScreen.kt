/*
 * Renders one lesson's chat from StudyViewModel state. Every flow is collected into local values,
 * and entries are grouped into thread rows shown in a LazyColumn, followed by the lesson's notes,
 * with an optional question jump bar above and the composer below. Scrolling follows a focused
 * entry once data has loaded, and otherwise follows the end of the list as rows are added. Dialogs
 * are drawn after the Scaffold so they overlay it, and their visibility lives in local state,
 * while sending, cancelling, templates, photos and handbook sections all go back to the view
 * model.
 */
package com.obdavex.notes.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obdavex.notes.R
import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryKind
import com.obdavex.notes.data.NotebookKind
import com.obdavex.notes.data.Template
import com.obdavex.notes.study.StudyViewModel
import kotlinx.coroutines.launch

/**
 * A lesson's chat: its threads (numbered, with a bar to jump between questions), its notes, and
 * the question being written with its template, photos and handbook sections. [focusEntryId] is
 * highlighted and scrolled to.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    vm: StudyViewModel,
    focusEntryId: Long?,
    onBack: () -> Unit,
    onOpenEntry: (Long) -> Unit,
    onOpenArchived: () -> Unit,
) {
    val context = LocalContext.current
    val data by vm.data.collectAsStateWithLifecycle()
    val status by vm.generator.status.collectAsStateWithLifecycle()
    val notice by vm.notice.collectAsStateWithLifecycle()
    val draft by vm.draft.collectAsStateWithLifecycle()
    val templateId by vm.templateId.collectAsStateWithLifecycle()
    val photos by vm.photos.collectAsStateWithLifecycle()
    val knowledge by vm.knowledge.collectAsStateWithLifecycle()
    val chosen by vm.chosenSections.collectAsStateWithLifecycle()
    // Until data loads, an empty Data keeps the layout drawable; code that must tell the two cases
    // apart checks data itself.
    val d = data ?: StudyViewModel.Data(null, null, emptyList(), emptyList())
    // busy is true while a reply runs for any lesson.
    val busy = status.running != null
    val runningHere = status.running?.lessonId == vm.lessonId
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // These are passed to EntryCardItem, which sets them to open the retry and review dialogs at
    // the bottom; only reviewingEntryId survives recreation.
    val retryTemplateFor = remember { mutableStateOf<Template?>(null) }
    val staleKnowledgeQuestion = remember { mutableStateOf<Entry?>(null) }
    val reviewingEntryId = rememberSaveable { mutableStateOf<Long?>(null) }
    var menu by remember { mutableStateOf(false) }
    var templates by remember { mutableStateOf(false) }
    var renaming by rememberSaveable { mutableStateOf(false) }
    var writingNote by rememberSaveable { mutableStateOf(false) }
    // The chosen image URIs go to the view model; a cancelled picker passes an empty list.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { vm.addPhotos(it) }

    val rows = threadRows(d.entries, archived = false)
    // numbers maps an entry id to its display number; questions pairs each question with its row
    // index, so a jump goes straight to a list position.
    val numbers = qaNumbers(d.entries)
    val notes = d.entries.filter { it.kind == EntryKind.NOTE }
    val practice = d.notebook?.kind == NotebookKind.PRACTICE
    // List positions of the questions, for the jump bar.
    val questions = rows.withIndex().filter { it.value.first.kind == EntryKind.USER }.map { it.index to it.value.first }
    // The last question whose row is at or above the first visible row: with questions at rows 0,
    // 4 and 9 and row 6 first visible, current is 1. It is -1 when no question is at or above that
    // row, and it is rebuilt when questions changes.
    val current by remember(questions) {
        derivedStateOf { questions.indexOfLast { it.first <= listState.firstVisibleItemIndex } }
    }
    // Keyed on data != null so it runs again once loading finishes; a focus id not found among the
    // rows leaves the position alone.
    LaunchedEffect(focusEntryId, data != null) {
        val index = rows.indexOfFirst { it.first.id == focusEntryId }
        if (index >= 0) listState.scrollToItem(index)
    }
    // Without a focused entry, a new question or reply is scrolled into view.
    LaunchedEffect(rows.size) {
        // Keyed on the row count, so it scrolls on each new row; with a focused entry, the list
        // stays where the focus put it.
        if (focusEntryId == null && rows.isNotEmpty()) listState.scrollToItem(rows.lastIndex)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(d.lesson?.let { lessonTitle(context, it) }.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { ActionIcon(R.drawable.ic_back, context.getString(R.string.back), onBack) },
                actions = {
                    SessionModel(vm.lessonId, busy)
                    Box {
                        ActionIcon(R.drawable.ic_more, context.getString(R.string.more_options)) { menu = true }
                        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                            // Each item closes the menu before running its action, so an action
                            // that opens a dialog never leaves the menu open behind it.
                            listOf(
                                R.string.note_content to { writingNote = true },
                                R.string.summarize to vm::summarize,
                                R.string.suggest_title to vm::suggestTitle,
                                R.string.rename to { renaming = true },
                                R.string.archive to onOpenArchived,
                            ).forEach { (label, action) ->
                                DropdownMenuItem(text = { Text(context.getString(label)) }, onClick = {
                                    menu = false
                                    action()
                                })
                            }
                        }
                    }
                },
                colors = obdavexTopBarColors(),
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The jump bar appears only with two or more questions.
            if (questions.size > 1) LazyRow(contentPadding = PaddingValues(horizontal = 8.dp)) {
                // Scrolling suspends, so each jump is launched in the composition's scope.
                val onJump: (Int) -> Unit = { i -> scope.launch { scrollToQuestion(listState, questions, i) } }
                items(
                    questions.size,
                    key = QuestionKeyLookup({ i, _ -> questions[i].second.id }, questions),
                    contentType = QuestionTypeLookup(questions),
                ) { i ->
                    val question = questions[i].second
                    // Falls back to the chip's position plus one when qaNumbers has no number for
                    // the question.
                    val n = numbers[question.id] ?: (i + 1)
                    // Screen readers get the number, the first 40 characters of the question's
                    // first line and whether it is current; the current chip is also tinted
                    // primaryContainer.
                    Surface(
                        onClick = QuestionJump(onJump, i),
                        modifier = Modifier.padding(2.dp)
                            .semantics(
                                properties = QuestionSemantics(context, n, question.text.lineSequence().first().take(40), i == current),
                            ),
                        shape = CircleShape,
                        color = if (i == current) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                    ) { QuestionNumberLabel(n)() }
                }
            }
            val cardItem = EntryCardItem(
                rows, numbers, d, practice, focusEntryId, vm, retryTemplateFor, staleKnowledgeQuestion, reviewingEntryId,
            )
            val noteItem = EntryItem(notes, { onOpenEntry(it.id) }, context)
            LazyColumn(Modifier.weight(1f), state = listState) {
                // The welcome appears only after data has loaded, so it does not flash while
                // loading.
                if (data != null && rows.isEmpty() && notes.isEmpty()) {
                    item { EmptyState(R.drawable.whale_01_03, context.getString(R.string.general_chat_welcome)) }
                }
                // Keys come from the entry id, so rows keep their state as the list shifts; the
                // content type comes from the entry kind.
                items(
                    rows.size,
                    key = EntryKeyLookup({ ((it as Pair<*, *>).first as Entry).id }, rows),
                    contentType = EntryTypeLookup({ ((it as Pair<*, *>).first as Entry).kind }, rows),
                ) { cardItem(this, it) }
                if (notes.isNotEmpty()) item {
                    Text(context.getString(R.string.lesson_notes), Modifier.padding(12.dp), style = MaterialTheme.typography.titleSmall)
                }
                // LazyColumn keys must be unique across all of its items, including the thread
                // rows above.
                items(notes.size, key = EntryKeyLookup({ (it as Entry).id }, notes)) { noteItem(this, it) }
            }
            // Tapping the notice clears it by writing the view model's state directly.
            notice?.let {
                Text(
                    it,
                    Modifier.padding(horizontal = 12.dp).clickable { vm._notice.value = null },
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Handbook section chips; selection is the sectionId set in chosenSections, toggled by
            // id.
            if (knowledge.isNotEmpty()) LazyRow(
                contentPadding = PaddingValues(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                items(knowledge.size) { i ->
                    val section = knowledge[i]
                    FilterChip(
                        selected = section.sectionId in chosen,
                        onClick = { vm.toggleSection(section.sectionId) },
                        label = { Text(section.headingPath, maxLines = 1) },
                    )
                }
            }
            // Pending photos show only when some are attached.
            if (photos.isNotEmpty()) LazyRow(contentPadding = PaddingValues(horizontal = 8.dp)) {
                val item = PendingPhotoItem(photos, vm, false, context)
                items(photos.size) { item(this, it) }
            }
            Row(Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                Box {
                    TextButton({ templates = true }) {
                        // Shows the chosen template's name, or no_template when templateId matches
                        // none of the templates.
                        val template = d.templates.firstOrNull { it.id == templateId }
                        Text(template?.let { displayName(it, context) } ?: context.getString(R.string.no_template), maxLines = 1)
                    }
                    TemplateMenu(templates, d.templates, { templates = false }, vm::chooseTemplate)
                }
                ActionIcon(R.drawable.ic_gallery, context.getString(R.string.choose_image)) { picker.launch("image/*") }
                OutlinedTextField(
                    value = draft,
                    onValueChange = vm::setDraft,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(context.getString(R.string.question_hint)) },
                    maxLines = 5,
                )
                // Only a reply running for this lesson turns send into cancel; a reply running
                // elsewhere still shows send.
                if (runningHere) {
                    TextButton({ vm.cancel() }) { Text(context.getString(R.string.cancel_reply)) }
                } else {
                    ActionIcon(R.drawable.ic_send, context.getString(R.string.send)) { vm.send() }
                }
            }
        }
    }

    // Waits for the lesson to load; the title names a chapter for practice notebooks and a session
    // otherwise.
    if (renaming) d.lesson?.let { lesson ->
        TextInputDialog(
            title = context.getString(R.string.rename_session, context.getString(if (practice) R.string.chapter else R.string.session)),
            initialText = lesson.title,
            label = context.getString(R.string.title),
            onConfirm = { vm.rename(it) },
            onDismiss = { renaming = false },
        )
    }
    if (writingNote) {
        TextInputDialog(
            title = context.getString(R.string.note_content),
            initialText = "",
            label = context.getString(R.string.note_content),
            onConfirm = { vm.addNote(it) },
            onDismiss = { writingNote = false },
        )
    }
    // Previews the reply's first 120 characters; since reviewingEntryId is saveable, the dialog
    // returns after recreation.
    reviewingEntryId.value?.let { replyId ->
        ConfirmDialog(
            title = context.getString(R.string.add_to_review),
            message = d.entries.firstOrNull { it.id == replyId }?.text.orEmpty().take(120),
            onConfirm = { vm.addToReview(replyId) },
            onDismiss = { reviewingEntryId.value = null },
        )
    }
    // A retry with another template of a question sent with handbook sections: keep them or not.
    staleKnowledgeQuestion.value?.let { question ->
        val retry = { removeKnowledge: Boolean ->
            vm.retry(question.id, removeKnowledge, replaceTemplate = true, templateId = retryTemplateFor.value?.id)
            staleKnowledgeQuestion.value = null
        }
        // The confirm button retries with the sections kept and the dismiss button retries without
        // them; tapping outside retries nothing. The template id is null when retryTemplateFor is
        // unset.
        AlertDialog(
            onDismissRequest = { staleKnowledgeQuestion.value = null },
            title = { Text(context.getString(R.string.retry_template)) },
            confirmButton = { TextButton({ retry(false) }) { Text(context.getString(R.string.retry)) } },
            dismissButton = { TextButton({ retry(true) }) { Text(context.getString(R.string.retry_without_knowledge)) } },
        )
    }
    // Shown only for a suggestion made for this lesson; cancel and tapping outside clear it, while
    // the apply button only calls applyTitle.
    status.titleSuggestion?.takeIf { it.lessonId == vm.lessonId }?.let { suggestion ->
        AlertDialog(
            onDismissRequest = { vm.generator.clearTitleSuggestion() },
            title = { Text(context.getString(R.string.title_suggestion_label)) },
            text = { Text(suggestion.title) },
            confirmButton = {
                TextButton({ vm.applyTitle(suggestion.title) }) { Text(context.getString(R.string.use_suggested_title)) }
            },
            dismissButton = { TextButton({ vm.generator.clearTitleSuggestion() }) { Text(context.getString(R.string.cancel)) } },
        )
    }
}
