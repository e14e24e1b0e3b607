/*
 * Backs one lesson's chat screen: a data flow reloads the lesson, notebook, entries and templates
 * on every store change, while the question being written lives in the SavedStateHandle so it
 * survives process recreation. Typing feeds a debounced knowledge search whose results the user
 * can choose as sections. Sending stores the question with its context, clears the composer and
 * hands the question id to the shared Generator; summaries and title suggestions start there too,
 * and their closing message is copied into notice. Other actions write to the store directly, and
 * their effects come back through data.
 */
package com.obdavex.notes.study

import android.content.Context
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdavex.notes.ObdavexApp
import com.obdavex.notes.R
import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryKind
import com.obdavex.notes.data.Lesson
import com.obdavex.notes.data.Notebook
import com.obdavex.notes.data.Template
import com.obdavex.notes.settings.AppLanguage
import com.obdavex.notes.ui.ReviewDefaults
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One lesson's chat: its entries, the question being written (text, template, photos, chosen
 * handbook sections, kept in [SavedStateHandle]) and the actions on its threads.
 */
@OptIn(FlowPreview::class)
class StudyViewModel(
    val app: ObdavexApp,
    val notebookId: Long,
    val lessonId: Long,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val handle = savedStateHandle

    data class Data(val lesson: Lesson?, val notebook: Notebook?, val entries: List<Entry>, val templates: List<Template>)

    val store get() = app.store
    val generator get() = app.generator
    val context: Context get() = AppLanguage.context(app)

    /** Reloaded on every store change; null until the first load. */
    val data: StateFlow<Data?> = LoadFlow(store.changes, this).onEach(PruneSelectionsFunction(this))
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice

    /**
     * Each of these survives process death through the handle and is written only by setting the
     * handle key of the same name.
     */
    val draft = handle.getStateFlow("draft", "")
    val templateId = handle.getStateFlow<Long?>("templateId", null)
    val photos = handle.getStateFlow("photos", listOf<String>())
    val chosenSections = handle.getStateFlow("chosenSections", listOf<Long>())

    /** The handbook sections that match the question being typed. */
    val knowledge: StateFlow<List<KnowledgeContext>> = KnowledgeSearchFlow(draft.debounce(300), this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val photoDir get() = File(app.filesDir, "photos")

    init {
        // Opening the lesson records it as the last one.
        app.prefs.setLastLesson(notebookId, lessonId)
    }

    suspend fun load() =
        Data(store.getLesson(lessonId), store.getNotebook(notebookId), store.listEntries(lessonId), store.listTemplates())

    /** Starts from the notebook's default template and drops a chosen template that is gone. */
    fun pruneSelections(data: Data) {
        // Until the user picks a template, the notebook's default follows every reload, including
        // a later change of that default.
        if (handle.get<Boolean>("templateChosen") != true) handle["templateId"] = data.notebook?.defaultTemplateId
        // A template id no longer among the templates, such as one just deleted, is cleared.
        if (data.templates.none { it.id == templateId.value }) handle["templateId"] = null
    }

    fun setDraft(text: String) { handle["draft"] = text }

    fun chooseTemplate(id: Long?) {
        handle["templateChosen"] = true
        handle["templateId"] = id
    }

    fun toggleSection(sectionId: Long) {
        val chosen = chosenSections.value
        // E.g. with chosen [3, 5], section 5 gives [3] and section 7 gives [3, 5, 7].
        handle["chosenSections"] = if (sectionId in chosen) chosen - sectionId else chosen + sectionId
    }

    /** Copies the picked images into the photo folder; anything that isn't an image is dropped. */
    fun addPhotos(uris: List<Uri>) = viewModelScope.launch {
        val names = withContext(Dispatchers.IO) {
            photoDir.mkdirs()
            uris.mapNotNull { uri ->
                val name = "${UUID.randomUUID()}.jpg"
                // A file whose import check fails is deleted at once and its uri left out.
                if (PhotoImportCheck(this@StudyViewModel, uri, pendingPhotoFile(name))()) name
                else null.also { pendingPhotoFile(name).delete() }
            }
        }
        handle["photos"] = photos.value + names
        // E.g. three images picked and one rejected gives the failed-import notice with the count
        // 1.
        if (names.size < uris.size) _notice.value = context.getString(R.string.image_import_failed_count, uris.size - names.size)
    }

    fun pendingPhotoFile(name: String) = File(photoDir, name)

    fun removePhoto(name: String) {
        handle["photos"] = photos.value - name
        // The file goes along with the name.
        pendingPhotoFile(name).delete()
    }

    /** Stores the question with its template, photos and chosen sections, then asks for the reply. */
    fun send() = viewModelScope.launch {
        val text = draft.value.trim()
        val images = photos.value
        // A question needs text or at least one photo.
        if (text.isEmpty() && images.isEmpty()) {
            _notice.value = context.getString(R.string.question_required)
            return@launch
        }
        // Checked before storing, so a busy generator leaves no new question behind; ask can still
        // return false if another start claims the slot in between.
        if (generator.status.value.running != null) return@launch report(false)
        _notice.value = null
        // Only sections both chosen and in the current search results go with the question; with
        // none, no context JSON is stored.
        val turn = TurnContext(knowledge = knowledge.value.filter { it.sectionId in chosenSections.value })
        val question = store.addEntry(
            lessonId, EntryKind.USER, text, templateId = templateId.value,
            contextJson = if (turn.isEmpty) null else turn.toJson(), images = images,
        )
        // The composer is cleared before the reply is requested, whether or not ask starts.
        handle["draft"] = ""
        handle["photos"] = listOf<String>()
        handle["chosenSections"] = listOf<Long>()
        report(generator.ask(notebookId, lessonId, question.id))
    }

    /** A generation that could not start because another one runs. */
    fun report(started: Boolean) {
        // A started generation leaves the notice as it is.
        if (!started) _notice.value = context.getString(R.string.busy)
    }

    fun cancel() = generator.cancel()

    fun retry(userEntryId: Long, removeKnowledge: Boolean = false, replaceTemplate: Boolean = false, templateId: Long? = null) =
        viewModelScope.launch { RetryAction(removeKnowledge, this@StudyViewModel, userEntryId, replaceTemplate, templateId)() }

    fun rename(title: String) = viewModelScope.launch { RenameLessonAction(title, this@StudyViewModel) {}() }

    fun applyTitle(title: String) = viewModelScope.launch {
        // Unlike rename, applying a suggested title also clears that suggestion.
        RenameLessonAction(title, this@StudyViewModel) { generator.clearTitleSuggestion() }()
    }

    fun archiveThread(entryId: Long, archived: Boolean) = viewModelScope.launch { store.archiveThread(entryId, archived) }

    fun deleteThread(entryId: Long) = viewModelScope.launch { store.deleteThread(entryId) }

    fun summarize() = follow(generator.summarize(notebookId, lessonId))

    fun suggestTitle() = follow(generator.suggestTitle(notebookId, lessonId))

    // What the generation reports when it ends becomes the notice.
    private fun follow(started: Boolean) {
        report(started)
        // Waits for the run to end and shows its message if it left one; a title suggestion stays
        // in the status and isn't copied.
        if (started) viewModelScope.launch { generator.status.first { it.running == null }.message?.let { _notice.value = it } }
    }

    /** Adds a review card for the reply, titled after its question; once per reply. */
    fun addToReview(replyId: Long) = viewModelScope.launch {
        val reply = store.getEntry(replyId) ?: return@launch
        // One card per reply: an existing card with this reply as source only gives the
        // already-added notice.
        _notice.value = context.getString(
            if (store.findReviewRecordBySource(notebookId, replyId) != null) R.string.already_in_review
            else {
                // A reply without a parent, or whose question is gone, passes null as the question
                // text.
                val question = reply.parentEntryId?.let { store.getEntry(it) }
                val (title, summary) = ReviewDefaults.fromAssistantReply(
                    question?.text, reply.id, reply.text, context.getString(R.string.photo_placeholder),
                )
                // The reply id is stored as the source, which is what the lookup above checks.
                store.addReviewRecord(notebookId, title, summary, reply.id)
                R.string.added_to_review
            },
        )
    }

    /**
     * Notes are stored directly and start no generation.
     */
    fun addNote(text: String) = viewModelScope.launch { store.addEntry(lessonId, EntryKind.NOTE, text) }
}
