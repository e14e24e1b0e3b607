/*
 * Shows one notebook's lessons as a scrollable list, with a top bar, a floating button that
 * creates a lesson, and rename and delete actions on each row. The notebook and its lessons are
 * read through rememberStoreValue, keyed on the store and the notebook id. The notebook's kind
 * picks the unit word, the row titles and images, and whether the course buttons appear. Create,
 * rename and delete go to NotebookStore in coroutines from the screen's scope, while two saveable
 * ids decide which dialog is drawn after the Scaffold. Deleting a lesson calls the generator's
 * cancelIfAffected before the store delete is launched.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.data.Lesson
import com.obdavex.notes.data.NotebookKind
import com.obdavex.notes.data.NotebookStore
import com.obdavex.notes.study.Generator
import kotlinx.coroutines.launch

/**
 * selectedLessonId marks at most one row as active, and null marks none; the review and handbook
 * buttons appear only when their callbacks are non-null.
 */
@Composable
fun LessonListScreen(
    store: NotebookStore,
    generator: Generator,
    notebookId: Long,
    selectedLessonId: Long?,
    onOpenLesson: (Lesson) -> Unit,
    onBack: () -> Unit,
    onOpenReview: (() -> Unit)? = null,
    onOpenHandbook: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val notebookState = rememberStoreValue(store, notebookId) { it.getNotebook(notebookId) }
    val lessonsState = rememberStoreValue(store, notebookId) { it.listLessons(notebookId) }
    val scope = rememberCoroutineScope()
    // Both dialog ids use rememberSaveable, so an open rename or delete dialog survives
    // configuration changes; null means that dialog is closed.
    var renamingLessonId by rememberSaveable { mutableStateOf<Long?>(null) }
    var deletingLessonId by rememberSaveable { mutableStateOf<Long?>(null) }

    // Name of the unit below the notebook: a chapter in practice mode, a session otherwise.
    // Drives the new / rename labels and the course-only actions.
    val practice = notebookState.value?.kind == NotebookKind.PRACTICE
    // The chosen word is passed as a format argument to the new, empty and rename strings, so one
    // set of strings serves both modes.
    val unitName = context.getString(if (practice) R.string.chapter else R.string.session)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = notebookState.value?.name.orEmpty(),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                navigationIcon = {
                    ActionIcon(R.drawable.ic_back, context.getString(R.string.back), onBack)
                },
                actions = {
                    // Course-level tools — hidden in practice mode and for notebook id -2.
                    if (!practice && notebookId != -2L && onOpenHandbook != null) {
                        TextButton(onClick = onOpenHandbook) {
                            Text(context.getString(R.string.course_handbook))
                        }
                    }
                    if (!practice && notebookId != -2L && onOpenReview != null) {
                        TextButton(onClick = onOpenReview) {
                            Text(context.getString(R.string.course_review))
                        }
                    }
                },
                colors = obdavexTopBarColors(),
            )
        },
        floatingActionButton = {
            // FAB creates a new lesson in the current notebook and opens it.
            ExtendedFloatingActionButton(
                onClick = {
                    scope.launch {
                        // The coroutine belongs to rememberCoroutineScope, so it is cancelled if
                        // this screen leaves composition before createLesson returns.
                        val lessonId = store.createLesson(notebookId)
                        // The new lesson is read back by its id, and onOpenLesson is called only if that
                        // read finds it; a null result opens nothing.
                        store.getLesson(lessonId)?.let(onOpenLesson)
                    }
                },
                containerColor = MaterialTheme.colorScheme.primaryContainer,
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            ) {
                // The icon has no content description because the text beside it already labels
                // the button.
                Icon(painterResource(R.drawable.ic_plus), contentDescription = null)
                Text(
                    text = context.getString(R.string.new_session, unitName),
                    modifier = Modifier.padding(start = 10.dp),
                )
            }
        },
    ) { padding ->
        val lessons = lessonsState.value
        // The 96dp bottom padding leaves scroll room below the last row, where the floating button
        // sits over the list.
        LazyColumn(
            modifier = Modifier.padding(padding),
            contentPadding = PaddingValues(top = 4.dp, bottom = 96.dp),
        ) {
            // A null list counts as not yet loaded, so neither the empty state nor any rows appear
            // until a non-null value arrives.
            if (lessons != null && lessons.isEmpty()) {
                item {
                    EmptyState(
                        imageRes = if (practice) R.drawable.whale_01_01 else R.drawable.whale_01_02,
                        title = context.getString(R.string.sessions_empty, unitName),
                    )
                }
            }
            val items = lessons.orEmpty()
            // Rows are keyed by lesson id, so Compose keeps each row's state with its lesson when
            // the list changes, and LazyColumn rejects two items with the same key.
            items(items, key = { it.id }) { lesson ->
                val isActive = lesson.id == selectedLessonId
                // Seasonal whale marker chosen by the unit's number.
                val whale = when ((lesson.ordinal - 1).mod(5)) {
                    // The ordinal is shifted to zero-based and wrapped with mod, which stays
                    // non-negative. For example, ordinal 1 gives 0 and whale_01_15, ordinal 6
                    // gives 0 again, and ordinal 0 gives (-1).mod(5) = 4, the else image.
                    0 -> R.drawable.whale_01_15
                    1 -> R.drawable.whale_01_16
                    2 -> R.drawable.whale_01_17
                    3 -> R.drawable.whale_01_18
                    else -> R.drawable.whale_01_19
                }
                // Row title: a numbered chapter in practice mode, a numbered lesson otherwise.
                val rowTitle = if (practice) {
                    context.getString(R.string.chapter_numbered, lesson.ordinal)
                } else {
                    context.getString(R.string.lesson_numbered, lesson.ordinal)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the row text take whatever width the two icons leave, and
                    // the active row's title is drawn in accentColor.
                    ReportRow(
                        title = rowTitle,
                        subtitle = context.getString(
                            if (practice) R.string.chapter_hint else R.string.session_hint,
                        ),
                        selected = isActive,
                        onClick = { onOpenLesson(lesson) },
                        modifier = Modifier.weight(1f),
                        titleColor = if (isActive) accentColor else Color.Unspecified,
                        leadingIcon = whale,
                    )
                    // Rename affordance for this row.
                    ActionIcon(
                        resId = R.drawable.ic_rename,
                        contentDescription = context.getString(R.string.rename_session, unitName),
                        onClick = { renamingLessonId = lesson.id },
                    )
                    // The delete icon only opens the confirm dialog; deletion runs in its confirm action.
                    ActionIcon(
                        resId = R.drawable.ic_delete,
                        contentDescription = context.getString(R.string.delete_session),
                        onClick = { deletingLessonId = lesson.id },
                    )
                }
            }
        }
    }

    // Rename dialog for the chosen lesson.
    renamingLessonId?.let { lessonId ->
        val lesson = lessonsState.value?.firstOrNull { it.id == lessonId } ?: return@let
        // The dialog is drawn only while the id still matches a lesson in the loaded list, and its
        // text field starts from that lesson's current title.
        TextInputDialog(
            title = context.getString(R.string.rename_session, unitName),
            initialText = lesson.title,
            label = context.getString(R.string.title),
            onConfirm = { title ->
                scope.launch {
                    store.renameLesson(lessonId, title)
                }
            },
            onDismiss = { renamingLessonId = null },
        )
    }

    // Delete cancels any affected generator work first, then removes the lesson.
    val deleteLessonId = deletingLessonId
    // Copying the delegated state into a local val lets the null check below smart-cast it, and
    // the confirm lambdas capture this fixed id rather than reading the state again later.
    val deletingLesson = lessonsState.value?.firstOrNull { it.id == deleteLessonId }
    // The dialog shows only while the id matches a lesson in the current list, so once the deleted
    // lesson drops out of lessonsState the dialog is no longer drawn.
    if (deleteLessonId != null && deletingLesson != null) {
        ConfirmDialog(
            title = context.getString(R.string.delete_named, deletingLesson.title),
            message = context.getString(R.string.delete_lesson_body),
            onConfirm = {
                generator.cancelIfAffected(lessonId = deleteLessonId)
                scope.launch {
                    // cancelIfAffected is called directly in the non-suspending click handler, so
                    // it has returned before this coroutine begins the store delete.
                    store.deleteLesson(deleteLessonId)
                }
            },
            onDismiss = { deletingLessonId = null },
        )
    }
}
