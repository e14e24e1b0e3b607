/*
 * Builds the home list from two store queries, notebooks and templates, plus the feature flags in
 * the app prefs. The chat flag adds a single card that opens the general chat. The study flag adds
 * the create menu, the empty state and one section per notebook kind. Dialogs are driven by
 * saveable state: creatingKind for a new notebook, and editingId and deletingId for existing ones.
 * Each dialog's save or confirm starts a coroutine in the screen scope. notebookSection,
 * NotebookDialog and Picker are private helpers used only by this screen.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obdavex.notes.R
import com.obdavex.notes.app
import com.obdavex.notes.data.Lesson
import com.obdavex.notes.data.Notebook
import com.obdavex.notes.data.NotebookKind
import com.obdavex.notes.data.NotebookStore
import com.obdavex.notes.data.Template
import com.obdavex.notes.study.Generator
import kotlinx.coroutines.launch

/**
 * Home: the general AI chat, then course and practice notebooks. Create and edit share one dialog;
 * delete asks first and stops the notebook's generation before removing it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotebookListScreen(
    store: NotebookStore,
    generator: Generator,
    onOpenNotebook: (Notebook) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenReview: (Lesson) -> Unit,
) {
    val context = LocalContext.current
    // Collected with the lifecycle, so a change to either flag redraws the floating button and the
    // list sections.
    val features by context.app.prefs.features.collectAsStateWithLifecycle()
    val notebooks by rememberStoreValue(store) { it.listNotebooks() }
    val templates by rememberStoreValue(store) { it.listTemplates() }
    val scope = rememberCoroutineScope()
    // Ids are saved rather than notebooks, so after a rotation the dialogs are matched again
    // against the freshly loaded list.
    val editingId = rememberSaveable { mutableStateOf<Long?>(null) }
    val deletingId = rememberSaveable { mutableStateOf<Long?>(null) }
    // The kind of notebook being created; null while no create dialog is open.
    var creatingKind by rememberSaveable { mutableStateOf<NotebookKind?>(null) }
    // Plain remember: an open create menu closes on rotation, while an already chosen create
    // dialog stays open through creatingKind.
    var createMenu by remember { mutableStateOf(false) }
    // Before the first load both groups are empty lists, so neither section draws anything.
    val courses = notebooks.orEmpty().filter { it.kind == NotebookKind.COURSE }
    val practiceBooks = notebooks.orEmpty().filter { it.kind == NotebookKind.PRACTICE }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(context.getString(R.string.app_name)) },
                actions = { ActionIcon(R.drawable.ic_settings, context.getString(R.string.settings), onOpenSettings) },
                colors = obdavexTopBarColors(),
            )
        },
        floatingActionButton = {
            if (features.study) {
                // The Box anchors the dropdown to the floating button so the menu opens next to
                // it.
                Box {
                    ExtendedFloatingActionButton(
                        onClick = { createMenu = true },
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    ) {
                        Icon(painterResource(R.drawable.ic_plus), contentDescription = null)
                        Text(context.getString(R.string.new_notebook), modifier = Modifier.padding(start = 10.dp))
                    }
                    DropdownMenu(expanded = createMenu, onDismissRequest = { createMenu = false }) {
                        // Each item pairs a kind with its label. Picking one closes the menu and
                        // sets creatingKind, which opens the create dialog further down.
                        for ((kind, label) in listOf(NotebookKind.COURSE to R.string.new_course, NotebookKind.PRACTICE to R.string.new_practice)) {
                            DropdownMenuItem(
                                text = { Text(context.getString(label)) },
                                onClick = {
                                    createMenu = false
                                    creatingKind = kind
                                },
                            )
                        }
                    }
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            contentPadding = PaddingValues(top = 4.dp, bottom = 96.dp),
        ) {
            if (features.chat) {
                item {
                    // A tap launches openGeneralChat in the screen scope and passes onOpenReview
                    // to it.
                    Surface(
                        onClick = { scope.launch { openGeneralChat(store, onOpenReview) } },
                        shape = MaterialTheme.shapes.medium,
                        color = MaterialTheme.colorScheme.surface,
                        border = softBorder(),
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp).fillMaxWidth(),
                    ) {
                        Row(
                            modifier = Modifier.padding(14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            IconBadge(R.drawable.ic_sparkle, Accent.SEA)
                            Column {
                                Text(context.getString(R.string.general_chat), style = MaterialTheme.typography.titleMedium)
                                Text(
                                    context.getString(R.string.general_chat_hint),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
            if (features.study) {
                // The empty state waits for the first load, so it never flashes while loading.
                if (notebooks?.isEmpty() == true) {
                    item { EmptyState(R.drawable.whale_01_03, context.getString(R.string.notebooks_empty)) }
                }
                // The course list is the last argument for both sections, the practice section
                // included.
                notebookSection(context.getString(R.string.courses), courses, onOpenNotebook, editingId, deletingId, courses)
                notebookSection(context.getString(R.string.practice_books), practiceBooks, onOpenNotebook, editingId, deletingId, courses)
            }
        }
    }

    // The create draft starts with id 0 and an empty name, and the kind is passed to
    // createNotebookFromDraft again beside the edited draft. Dismissing resets creatingKind;
    // saving only launches the create.
    creatingKind?.let { kind ->
        NotebookDialog(
            title = context.getString(if (kind == NotebookKind.COURSE) R.string.new_course else R.string.new_practice),
            draft = Notebook(0L, kind, ""),
            courses = courses,
            templates = templates.orEmpty(),
            onSave = { draft -> scope.launch { createNotebookFromDraft(store, kind, draft) } },
            onDismiss = { creatingKind = null },
        )
    }

    // The dialogs show only while their notebook is in the loaded list.
    notebooks?.firstOrNull { it.id == editingId.value }?.let { notebook ->
        NotebookDialog(
            title = context.getString(if (notebook.kind == NotebookKind.COURSE) R.string.edit_course else R.string.edit_practice),
            draft = notebook,
            courses = courses,
            templates = templates.orEmpty(),
            onSave = { draft -> scope.launch { saveDraft(store, draft) } },
            onDismiss = { editingId.value = null },
        )
    }

    // The confirm title is the delete_named string formatted with this notebook's name.
    notebooks?.firstOrNull { it.id == deletingId.value }?.let { notebook ->
        ConfirmDialog(
            title = context.getString(R.string.delete_named, notebook.name),
            message = context.getString(R.string.delete_notebook_body),
            onConfirm = {
                // Generation for this notebook stops before its rows go.
                generator.cancelIfAffected(notebookId = notebook.id)
                scope.launch { deleteNotebookById(store, notebook.id) }
            },
            onDismiss = { deletingId.value = null },
        )
    }
}

/** A titled group of notebook cards; nothing at all when the group is empty. */
private fun LazyListScope.notebookSection(
    title: String,
    group: List<Notebook>,
    onOpen: (Notebook) -> Unit,
    editingId: MutableState<Long?>,
    deletingId: MutableState<Long?>,
    courses: List<Notebook>,
) {
    // Returning here skips both the header item and the card items.
    if (group.isEmpty()) return
    item {
        Text(
            title,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 4.dp),
        )
    }
    // Keys come from each notebook's id and content types from its kind, both through the helper
    // functions given this group. This lets LazyColumn keep item state with the same notebook when
    // the list changes.
    items(
        count = group.size,
        key = ItemKeyFunction({ (it as Notebook).id }, group),
        contentType = ItemContentTypeFunction({ (it as Notebook).kind }, group),
    ) { index ->
        NotebookItem(index, group, onOpen, editingId, deletingId, courses)
    }
}

/**
 * Name (blank is refused by [TextInputDialog]), the default template and, for a practice notebook,
 * the linked course. [onSave] gets the draft with the new values.
 */
@Composable
private fun NotebookDialog(
    title: String,
    draft: Notebook,
    courses: List<Notebook>,
    templates: List<Template>,
    onSave: (Notebook) -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // No remember key: both values are read from the draft once, then keep the user's picks across
    // rotation until the dialog leaves composition.
    var linkedCourseId by rememberSaveable { mutableStateOf(draft.linkedCourseId) }
    var templateId by rememberSaveable { mutableStateOf(draft.defaultTemplateId) }
    TextInputDialog(
        title = title,
        initialText = draft.name,
        label = context.getString(R.string.name),
        onConfirm = { name -> onSave(draft.copy(name = name, linkedCourseId = linkedCourseId, defaultTemplateId = templateId)) },
        onDismiss = onDismiss,
        extra = {
            Column(modifier = Modifier.padding(top = 8.dp)) {
                // Course notebooks get no course picker. Their linkedCourseId is passed back
                // unchanged from the draft.
                if (draft.kind == NotebookKind.PRACTICE) {
                    Picker(
                        label = context.getString(R.string.link_course),
                        selectedId = linkedCourseId,
                        options = listOf(null to context.getString(R.string.none)) + courses.map { it.id to it.name },
                        onPick = { linkedCourseId = it },
                    )
                }
                Picker(
                    label = context.getString(R.string.default_template),
                    selectedId = templateId,
                    options = listOf(null to context.getString(R.string.no_template)) + templates.map { it.id to displayName(it, context) },
                    onPick = { templateId = it },
                )
            }
        },
    )
}

/** A label over a button that shows the chosen option and opens the list of options. */
@Composable
private fun Picker(label: String, selectedId: Long?, options: List<Pair<Long?, String>>, onPick: (Long?) -> Unit) {
    // Plain remember: an open option list closes on rotation.
    var open by remember { mutableStateOf(false) }
    Text(label, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 8.dp))
    Box {
        // An id that is no longer offered shows as the first option.
        TextButton(onClick = { open = true }) {
            // options.first() needs a non-empty list. Both callers always prepend the null option,
            // so the list is never empty.
            Text(options.firstOrNull { it.first == selectedId }?.second ?: options.first().second)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Choosing closes the list before reporting the id, and null is reported for the first
            // option.
            for ((id, name) in options) {
                DropdownMenuItem(
                    text = { Text(name) },
                    onClick = {
                        open = false
                        onPick(id)
                    },
                )
            }
        }
    }
}
