/*
 * Runs one AI request at a time on its own IO scope and reports it through a single status flow. A
 * starter claims the running slot under a lock and then launches its block undispatched; the job's
 * completion always frees the slot again. Lesson turns store a pending assistant entry first and
 * later commit the text, a cancellation or a failure text on it, while summaries and title
 * suggestions end by setting a message or a title suggestion in the status. Prompts come from
 * stored entries in the language AppLanguage gives, and the model from the lesson's own choice or
 * the global one.
 */
package com.obdavex.notes.study

import android.content.Context
import com.obdavex.notes.R
import com.obdavex.notes.ai.AiConfig
import com.obdavex.notes.ai.AiError
import com.obdavex.notes.ai.AiInput
import com.obdavex.notes.ai.AiMessage
import com.obdavex.notes.ai.AiRole
import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryKind
import com.obdavex.notes.data.EntryState
import com.obdavex.notes.data.NotebookStore
import com.obdavex.notes.settings.ApiSettings
import com.obdavex.notes.settings.AppLanguage
import com.obdavex.notes.settings.AppPrefs
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs AI generations, one at a time, in its own scope: lesson turns, lesson summaries and title
 * suggestions. Each starter returns false, doing nothing, while another generation runs.
 */
class Generator(
    private val app: Context,
    val store: NotebookStore,
    private val apiSettings: ApiSettings,
    private val prefs: AppPrefs,
) {
    /** The app's context in the chosen language, for the texts a generation stores. */
    val context: Context get() = AppLanguage.context(app)

    /**
     * SupervisorJob keeps one failed generation from cancelling the scope, so later starts still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val generate = GenerateReply()
    private val _status = MutableStateFlow(GenerationStatus())
    val status: StateFlow<GenerationStatus> = _status.asStateFlow()
    /**
     * Holds the latest launch for cancel and awaitIdle; it is not reset when that job ends.
     */
    @Volatile private var job: Job? = null
    // Notebooks whose change cancels the running generation: its own and those of its course knowledge.
    @Volatile private var affected: Set<Long> = emptySet()

    /** Adds a pending reply under the question [userEntryId] and asks for it. */
    fun ask(notebookId: Long, lessonId: Long, userEntryId: Long): Boolean =
        start(GenerationStatus.Running(notebookId, lessonId, null)) { turn(notebookId, lessonId, userEntryId) }

    /** Asks the question [userEntryId] again, under a new reply. */
    suspend fun retry(notebookId: Long, userEntryId: Long): Boolean {
        // A question deleted meanwhile gives false, just like a busy generator.
        val question = store.getEntry(userEntryId) ?: return false
        return ask(notebookId, question.lessonId, userEntryId)
    }

    fun cancel() {
        // Only cancels; running is cleared by the completion handler set in start.
        job?.cancel()
    }

    /** Cancels the running generation if it belongs to [notebookId] or [lessonId], or reads that notebook. */
    fun cancelIfAffected(notebookId: Long? = null, lessonId: Long? = null) {
        // With nothing running there is nothing to cancel. The notebook test uses affected, which
        // grows once the turn has read its course knowledge; the lesson test uses the running
        // status.
        val running = _status.value.running ?: return
        if ((notebookId != null && notebookId in affected) || (lessonId != null && lessonId == running.lessonId)) cancel()
    }

    /** Writes a summary of the lesson's questions and answers as a note in the lesson. */
    fun summarize(notebookId: Long, lessonId: Long): Boolean =
        start(GenerationStatus.Running(notebookId, lessonId, null, GenerationOperation.SUMMARY)) {
            // The prompt language follows the app's chosen language, not only the system's.
            val language = AppLanguage.code(app)
            val prompts = StudyPrompts.of(language)
            // Long.MAX_VALUE as the bound takes every non-archived question that has a complete
            // reply.
            val pairs = threads(store.listEntries(lessonId), Long.MAX_VALUE)
            if (pairs.isEmpty()) return@start notice(context.getString(R.string.summary_empty))
            // The user message is the intro line, then each pair wrapped in question and answer
            // tags, then the summary template text; the AI notebook uses its own chat template.
            val text = prompts.lessonQa + pairs.joinToString("") { (q, a) ->
                "\n\n<${prompts.questionTag}>\n${q.text}\n</${prompts.questionTag}>\n<${prompts.answerTag}>\n${a.text}\n</${prompts.answerTag}>"
            } + "\n\n" + context.getString(if (notebookId == GENERAL_NOTEBOOK) R.string.summary_template_chat else R.string.summary_template)
            val input = AiInput(PromptKind.SUMMARY.default(language), listOf(AiMessage(AiRole.USER, text)))
            notice(
                try {
                    store.addEntry(lessonId, EntryKind.NOTE, generate(config(lessonId), input).text.trim())
                    context.getString(R.string.summary_created)
                } catch (e: Exception) {
                    // Cancellation is rethrown so the job ends as cancelled instead of storing a
                    // failure notice.
                    if (e is CancellationException) throw e
                    failure(e)
                },
            )
        }

    /** Suggests "date topic" as the lesson's title, left in [GenerationStatus.titleSuggestion]. */
    fun suggestTitle(notebookId: Long, lessonId: Long): Boolean =
        start(GenerationStatus.Running(notebookId, lessonId, null, GenerationOperation.TITLE)) {
            val language = AppLanguage.code(app)
            // When no excerpt can be taken, the generation ends with a notice and no request is
            // sent.
            val excerpt = TitleSuggester.extractExcerpt(store.listEntries(lessonId))
                ?: return@start notice(context.getString(R.string.title_extract_empty))
            val raw = try {
                generate(config(lessonId), TitleSuggester.buildPrompt(excerpt, language)).text
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                return@start notice(failure(e))
            }
            val topic = TitleSuggester.validateTopic(raw, language)
                ?: return@start notice(context.getString(R.string.title_extract_invalid))
            // A lesson deleted meanwhile ends the generation silently, with no suggestion.
            val lesson = store.getLesson(lessonId) ?: return@start
            val title = TitleSuggester.formatTitle(TitleSuggester.resolveDatePrefix(lesson.title, lesson.createdAt), topic)
            // The suggestion stays in the status until clearTitleSuggestion; running is cleared
            // separately when the job completes.
            _status.update { it.copy(titleSuggestion = TitleSuggestion(lessonId, title)) }
        }

    fun clearTitleSuggestion() = _status.update { it.copy(titleSuggestion = null) }

    /** Waits until no generation runs (tests). */
    suspend fun awaitIdle() {
        // Joining alone isn't enough: running is cleared in a completion handler, so this also
        // waits until the status shows idle.
        job?.join()
        status.first { it.running == null }
    }

    // Starts [block] at once on the caller's thread, so it runs (and its finally blocks with it)
    // even when cancelled straight away.
    private fun start(running: GenerationStatus.Running, block: suspend () -> Unit): Boolean {
        // Checking and claiming the slot under one lock means two concurrent starters can't both
        // pass; the loser gets false and nothing is launched.
        synchronized(this) {
            if (_status.value.running != null) return false
            // Reset to the run's own notebook; turnInput widens it later with the knowledge
            // notebooks.
            affected = setOf(running.notebookId)
            // An older message is cleared so a later notice can only come from this run; a pending
            // title suggestion is kept.
            _status.update { it.copy(running = running, message = null) }
        }
        val started = scope.launch(start = CoroutineStart.UNDISPATCHED) { block() }
        job = started
        // Runs on success, failure and cancellation alike, freeing the slot for the next start.
        started.invokeOnCompletion { _status.update { it.copy(running = null) } }
        return true
    }

    private suspend fun turn(notebookId: Long, lessonId: Long, userEntryId: Long) {
        // The pending reply is added even when cancelled meanwhile, so the cancel is stored on it.
        val reply = withContext(NonCancellable) {
            store.addEntry(lessonId, EntryKind.ASSISTANT, "", parentEntryId = userEntryId, state = EntryState.PENDING)
        }
        // Publishes which entry is being generated for this run.
        _status.update { it.copy(running = it.running?.copy(replyId = reply.id)) }
        try {
            val text = generate(config(lessonId), turnInput(notebookId, lessonId, userEntryId)).text
            // Committed non-cancellably, so a cancel arriving after the text came back can't lose
            // it.
            withContext(NonCancellable) { store.commitReply(reply.id, text, EntryState.COMPLETE) }
        } catch (e: CancellationException) {
            // CancelTurnCommit records the cancel on the pending reply, and the exception is then
            // rethrown so the job ends as cancelled.
            withContext(NonCancellable) { CancelTurnCommit(this@Generator, reply)() }
            throw e
        } catch (e: Exception) {
            // Any other error, including the NoSuchElementException from turnInput, is stored on
            // the reply as a localized failure text.
            withContext(NonCancellable) { FailTurnCommit(this@Generator, reply, failure(e))() }
        }
    }

    // System text by notebook, the lesson's earlier threads as chat turns, then the question with
    // its course knowledge, class notes, template instruction and photos.
    private suspend fun turnInput(notebookId: Long, lessonId: Long, userEntryId: Long): AiInput {
        val language = AppLanguage.code(app)
        val p = StudyPrompts.of(language)
        val entries = store.listEntries(lessonId)
        // Throws NoSuchElementException when the question isn't among the lesson's entries; turn
        // turns that into a failure on the reply.
        val question = entries.first { it.id == userEntryId }
        val turn = TurnContext.fromJson(question.contextJson)
        // Notebooks whose knowledge is quoted join affected, so a change to one of them cancels
        // this turn.
        affected = affected + turn.knowledge.map { it.notebookId }
        val kind = if (notebookId == GENERAL_NOTEBOOK) PromptKind.GENERAL else PromptKind.STUDY
        // Each chosen section becomes a course knowledge block with its heading path and markdown;
        // non-blank class notes add one more block.
        val references = turn.knowledge.map {
            "<${p.courseKnowledgeTag}>\n${it.headingPath}\n${it.markdown}\n</${p.courseKnowledgeTag}>"
        } + listOfNotNull(turn.scratchpad?.takeIf { it.isNotBlank() }?.let { "<${p.classNotesTag}>\n$it\n</${p.classNotesTag}>" })
        // E.g. one section and no class notes give referenceIntro, the reference block,
        // materialsRule and a blank line, then the tagged question; a template then adds extra
        // requirements and its instruction.
        val text = buildString {
            if (references.isNotEmpty()) {
                append(p.referenceIntro).append("\n<${p.referenceTag}>\n")
                append(references.joinToString("\n")).append("\n</${p.referenceTag}>\n").append(p.materialsRule).append("\n\n")
            }
            append("<${p.questionTag}>\n").append(question.text.ifBlank { p.photoPlaceholder }).append("\n</${p.questionTag}>")
            question.templateId?.let { store.getTemplate(it) }?.let { append("\n\n").append(p.extraRequirements).append("\n").append(it.instruction) }
        }
        // Photo names are resolved against the photos folder in the app's files directory.
        val photos = question.images.map { File(app.filesDir, "photos/$it") }
        // Earlier threads become alternating user and assistant messages, with a photo-only
        // question sent as the placeholder text.
        val history = threads(entries, userEntryId).flatMap { (q, a) ->
            listOf(AiMessage(AiRole.USER, q.text.ifBlank { p.photoPlaceholder }), AiMessage(AiRole.ASSISTANT, a.text))
        }
        return AiInput(kind.default(language), history + AiMessage(AiRole.USER, text, photos))
    }

    // Non-archived questions before [beforeId], each with its latest complete reply.
    private fun threads(entries: List<Entry>, beforeId: Long): List<Pair<Entry, Entry>> =
        entries.filter { it.kind == EntryKind.USER && !it.archived && it.id < beforeId }.mapNotNull { q ->
            entries.lastOrNull { it.parentEntryId == q.id && it.kind == EntryKind.ASSISTANT && it.state == EntryState.COMPLETE }
                ?.let { q to it }
        }

    private fun config(lessonId: Long): AiConfig {
        // The lesson's own model and effort win over the global ones; key and endpoint always come
        // from ApiSettings.
        val choice = prefs.sessionModel(lessonId, apiSettings.choice())
        return AiConfig(apiSettings.key(), apiSettings.baseUrl(), choice.model, choice.effort)
    }

    /**
     * Only sets the message; running is cleared by the completion handler in start.
     */
    private fun notice(message: String) = _status.update { it.copy(message = message) }

    /** The localized text for why a generation failed. */
    private fun failure(e: Exception): String = context.getString(
        when (e) {
            is AiError.MissingKey -> R.string.error_key
            is AiError.Auth -> R.string.error_auth
            is AiError.Quota -> R.string.error_quota
            is AiError.TooLarge -> R.string.error_large
            is AiError.Network -> R.string.error_network
            is AiError.Empty -> R.string.error_empty
            is AiError.Image -> R.string.error_image
            is AiError.Response -> R.string.error_response
            is AiError.Http -> R.string.error_server
            else -> R.string.generation_failed
        },
    )

    /**
     * Compared against notebookId to pick the general prompt and the chat summary template.
     */
    private companion object {
        /** The AI notebook's id (it has no notebooks row). */
        const val GENERAL_NOTEBOOK = -2L
    }
}
