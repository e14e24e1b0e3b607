/*
 * Builds the app's screen graph as a saved back stack of NavKey values, shown by NavDisplay with
 * an adaptive list-detail strategy that puts list keys and detail keys side by side when there is
 * room. Each entry maps one key type to a screen and turns that screen's callbacks into stack
 * edits: plain pushes, a shared one-step back, or the openList and openDetail helpers, which trim
 * the stack before pushing. The per-entry decorators give every entry its own saved UI state and
 * ViewModel scope, so view models built inside an entry live as long as that entry stays on the
 * stack. A crash dialog sits beside the display and can push the support page.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.adaptive.navigation.BackNavigationBehavior
import androidx.compose.material3.adaptive.navigation3.ListDetailSceneStrategy
import androidx.compose.material3.adaptive.navigation3.rememberListDetailSceneStrategy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.obdavex.notes.R
import com.obdavex.notes.app
import com.obdavex.notes.study.CourseHandbookViewModel
import com.obdavex.notes.study.StudyViewModel

@Composable
fun AppNavigation(initial: List<NavKey>) {
    val context = LocalContext.current
    val app = context.app
    // The first element of initial becomes the root, which onBack, openList and the lesson list's
    // own back never remove.
    val backStack = rememberNavBackStack(*initial.toTypedArray()) // back-stack as state

    // Adaptive list-detail layout: the list screens are list panes, the content
    // screens detail panes; back pops the latest entry.
    val listDetailStrategy = rememberListDetailSceneStrategy<NavKey>(
        backNavigationBehavior = BackNavigationBehavior.PopLatest,
    )

    // Pops one step, but never the root.
    val onBack: () -> Unit = {
        if (backStack.size > 1) backStack.removeLastOrNull()
    }

    // The saveable-state decorator comes before the ViewModel-store decorator, so each entry has
    // both its own saved state and its own ViewModelStore, and viewModel() calls inside an entry
    // resolve against that entry's store.
    NavDisplay(
        backStack = backStack,
        sceneStrategies = listOf(listDetailStrategy),
        entryDecorators = listOf(
            rememberSaveableStateHolderNavEntryDecorator(),
            rememberViewModelStoreNavEntryDecorator(),
        ),
        onBack = onBack,
        entryProvider = entryProvider {
            // The detail placeholder shows only while no detail entry sits above this list.
            // Opening a notebook goes through openList, so [NotebookList, LessonList(1),
            // Lesson(1,5)] becomes [NotebookList, LessonList(2)] when notebook 2 is chosen.
            entry<NotebookListKey>(
                metadata = ListDetailSceneStrategy.listPane(
                    detailPlaceholder = {
                        Placeholder(context.getString(R.string.choose_session))
                    },
                ),
            ) {
                NotebookListScreen(
                    store = app.store,
                    generator = app.generator,
                    onOpenNotebook = { notebook -> openList(backStack, LessonListKey(notebook.id)) },
                    onOpenSettings = { backStack.add(SettingsKey) },
                    onOpenReview = { lesson ->
                        openDetail(backStack, LessonKey(lesson.notebookId, lesson.id))
                    },
                )
            }

            entry<LessonListKey>(
                metadata = ListDetailSceneStrategy.listPane(
                    detailPlaceholder = {
                        Placeholder(context.getString(R.string.choose_session))
                    },
                ),
            ) { key ->
                val selected = backStack.filterIsInstance<LessonKey>().lastOrNull()?.lessonId
                // The selection comes from the last LessonKey anywhere in the stack, so it stays
                // highlighted while a note or archive page is open above it. It is null when no
                // lesson is open. The back callback here clears down to the root rather than
                // popping one step.
                LessonListScreen(
                    store = app.store,
                    generator = app.generator,
                    notebookId = key.notebookId,
                    selectedLessonId = selected,
                    onOpenLesson = { lesson ->
                        openDetail(backStack, LessonKey(key.notebookId, lesson.id))
                    },
                    onBack = {
                        while (backStack.size > 1) backStack.removeAt(backStack.lastIndex)
                    },
                    onOpenReview = { openDetail(backStack, ReviewListKey(key.notebookId)) },
                    onOpenHandbook = { openDetail(backStack, CourseHandbookKey(key.notebookId)) },
                )
            }

            entry<CourseHandbookKey>(metadata = ListDetailSceneStrategy.detailPane()) { key ->
                val vm: CourseHandbookViewModel = viewModel(
                    factory = viewModelFactory {
                        // The initializer runs only when this entry's store has no
                        // CourseHandbookViewModel yet, so key.notebookId is read once per entry.
                        // createSavedStateHandle uses the creation extras that the entry's
                        // ViewModel store supplies.
                        initializer {
                            CourseHandbookViewModel(app, key.notebookId, this.createSavedStateHandle())
                        }
                    },
                )
                // The section id comes from the key, not from the view model, so each
                // CourseHandbookKey opens at its own section.
                CourseHandbookScreen(vm, key.sectionId, onBack)
            }

            // Review results are pushed with plain add instead of openDetail, so the review list
            // stays under the opened chat, note or archive and back returns to it. For example,
            // [..., LessonList(3), ReviewList(3)] opening a note becomes [..., ReviewList(3),
            // Note(3, lesson, note)].
            entry<ReviewListKey>(metadata = ListDetailSceneStrategy.detailPane()) { key ->
                CourseReviewScreen(
                    store = app.store,
                    notebookId = key.notebookId,
                    onBack = onBack,
                    onOpenEntry = { destination ->
                        when (destination) {
                            is ReviewSourceDestination.Chat -> backStack.add(
                                LessonKey(
                                    notebookId = key.notebookId,
                                    lessonId = destination.lessonId,
                                    focusEntryId = destination.entryId,
                                ),
                            )
                            is ReviewSourceDestination.Note -> backStack.add(
                                NoteKey(
                                    notebookId = key.notebookId,
                                    lessonId = destination.lessonId,
                                    noteId = destination.noteId,
                                ),
                            )
                            is ReviewSourceDestination.Archived -> backStack.add(
                                ArchivedKey(
                                    notebookId = key.notebookId,
                                    lessonId = destination.lessonId,
                                ),
                            )
                        }
                    },
                )
            }

            // A lesson conversation: a detail pane; entries open as notes, and the
            // archive opens as its own page.
            entry<LessonKey>(metadata = ListDetailSceneStrategy.detailPane()) { key ->
                val vm = studyViewModel(key.notebookId, key.lessonId)
                // Notes and the archive are pushed on top of the conversation, so the shared back
                // callback returns to it.
                ChatScreen(
                    vm = vm,
                    focusEntryId = key.focusEntryId,
                    onBack = onBack,
                    onOpenEntry = { entryId ->
                        backStack.add(NoteKey(key.notebookId, key.lessonId, entryId))
                    },
                    onOpenArchived = {
                        backStack.add(ArchivedKey(key.notebookId, key.lessonId))
                    },
                )
            }

            // A single note; it can jump back into its lesson, focused on an entry.
            entry<NoteKey>(metadata = ListDetailSceneStrategy.detailPane()) { key ->
                NoteScreen(
                    store = app.store,
                    notebookId = key.notebookId,
                    lessonId = key.lessonId,
                    noteId = key.noteId,
                    onBack = onBack,
                    onOpenLesson = { entryId ->
                        openDetail(
                            backStack,
                            LessonKey(key.notebookId, key.lessonId, focusEntryId = entryId),
                        )
                    },
                )
            }

            // The archived page uses the lesson's StudyViewModel.
            entry<ArchivedKey>(metadata = ListDetailSceneStrategy.detailPane()) { key ->
                val vm = studyViewModel(key.notebookId, key.lessonId)
                // studyViewModel is called here with the same notebook and lesson ids as the
                // conversation, and it builds the instance in this entry's own view model scope.
                ArchivedScreen(vm = vm, onBack = onBack)
            }

            // Settings pages are pushed on top of the stack and carry no
            // list-detail metadata, so they take the whole layout.
            entry<SettingsKey> {
                // The trailing lambda supplies the navigation icon, which is wired to the shared
                // one-step back.
                SettingsScreen(
                    settings = app.apiSettings,
                    onOpenKeySettings = { backStack.add(KeySettingsKey) },
                    onOpenTemplates = { backStack.add(TemplatesKey) },
                    onOpenFeedback = { backStack.add(SupportKey) },
                ) {
                    ActionIcon(R.drawable.ic_back, context.getString(R.string.back), onBack)
                }
            }

            entry<KeySettingsKey> {
                // Reads and edits the same app.apiSettings object as the settings page.
                KeySettingsScreen(settings = app.apiSettings, onBack = onBack)
            }

            entry<TemplatesKey> {
                // Templates are edited directly against app.store, with no view model.
                TemplateScreen(store = app.store, onBack = onBack)
            }

            entry<SupportKey> {
                // The factory runs once per SupportKey entry. A new SupportKey pushed later gets a
                // fresh instance.
                val vm: SupportViewModel = viewModel(
                    factory = viewModelFactory { initializer { SupportViewModel(app) } },
                )
                SupportScreen(vm = vm, onBack = onBack)
            }
        },
    )

    // A pending crash report offers to open a feedback draft with diagnostics
    // attached; the user reviews it on the support page.
    var crashPending by rememberSaveable {
        // The pending-crash check runs only on first composition. After recreation the saved flag
        // is restored instead, so a dismissed dialog does not come back.
        mutableStateOf(app.diagnostics.hasPendingCrash())
    }
    if (crashPending) {
        // Every path out (outside tap, ignore, review) calls dismissCrash and clears the flag.
        // Review also stores the current feedback draft with diagnostics attached and sent reset
        // before pushing SupportKey, so the draft is already saved when the support entry
        // composes.
        AlertDialog(
            onDismissRequest = {
                app.diagnostics.dismissCrash()
                crashPending = false
            },
            title = { Text(context.getString(R.string.crash_title)) },
            text = { Text(context.getString(R.string.crash_body)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        app.diagnostics.dismissCrash()
                        crashPending = false
                        app.feedbackDrafts.save(
                            app.feedbackDrafts.load().copy(
                                attachDiagnostics = true,
                                sent = null,
                            ),
                        )
                        backStack.add(SupportKey)
                    },
                    modifier = Modifier.testTag("crash-review"),
                ) { Text(context.getString(R.string.crash_view)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    app.diagnostics.dismissCrash()
                    crashPending = false
                }) { Text(context.getString(R.string.crash_ignore)) }
            },
        )
    }
}

/**
 * viewModel() here uses the default class-based key, so within one entry's store there is one
 * StudyViewModel. Its ids and saved-state handle are captured only when that instance is first
 * created.
 */
@Composable
private fun studyViewModel(notebookId: Long, lessonId: Long): StudyViewModel {
    val app = LocalContext.current.app
    return viewModel(
        factory = viewModelFactory {
            initializer {
                StudyViewModel(
                    app = app,
                    notebookId = notebookId,
                    lessonId = lessonId,
                    savedStateHandle = this.createSavedStateHandle(),
                )
            }
        },
    )
}

/** Opens a list screen right above the root, dropping everything above the root. */
private fun openList(stack: NavBackStack<NavKey>, key: NavKey) {
    // Keeps only the root, so at most one list screen sits above it after the push.
    while (stack.size > 1) stack.removeAt(stack.lastIndex)
    stack.add(key)
}

/** Opens a detail screen, replacing any entries above the nearest list screen. */
private fun openDetail(stack: NavBackStack<NavKey>, key: NavKey) {
    // The loop pops until the top is a NotebookListKey or LessonListKey. On an empty stack,
    // lastOrNull gives null, the comparison with false fails, and the loop stops. For example,
    // [NotebookList, LessonList(2), Lesson(2,7), Note(2,7,9)] opening ReviewList(2) becomes
    // [NotebookList, LessonList(2), ReviewList(2)]. If no list key is present at all, the stack is
    // emptied before the push.
    while (stack.lastOrNull()?.let { it is NotebookListKey || it is LessonListKey } == false) {
        stack.removeAt(stack.lastIndex)
    }
    stack.add(key)
}

@Composable
private fun Placeholder(text: String) {
    val context = LocalContext.current
    // Collects the feature preferences with lifecycle awareness, so the placeholder recomposes
    // when they change.
    val features by context.app.prefs.features.collectAsStateWithLifecycle()
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The welcome card is shown in demo mode whenever the study feature is off.
            WelcomeCard(demoMode = !features.study)
            Text(text)
        }
    }
}
