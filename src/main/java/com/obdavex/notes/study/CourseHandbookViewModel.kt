/*
 * Backs the course handbook screen for one notebook: it turns every store change into a fresh
 * `Data` snapshot and exposes edit, import, save, delete, bookmark and enable actions. Edit state
 * lives in the `SavedStateHandle` under the keys "documentDraft", "editingDocument" and
 * "revision", so it survives process recreation. `edit` or `import` records the revision the draft
 * started from, and `save` hands that revision to the store to detect conflicts. A shared `busy`
 * flag keeps import, save and delete from overlapping, and failures show up as localized text in
 * `error`.
 */
package com.obdavex.notes.study

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdavex.notes.ObdavexApp
import com.obdavex.notes.R
import com.obdavex.notes.data.CourseBookmark
import com.obdavex.notes.data.CourseDocument
import com.obdavex.notes.data.CourseMarkdown
import com.obdavex.notes.data.CourseSection
import com.obdavex.notes.data.Notebook
import com.obdavex.notes.settings.AppLanguage
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class CourseHandbookViewModel(
    private val app: ObdavexApp,
    val notebookId: Long,
    private val handle: SavedStateHandle,
) : ViewModel() {
    /**
     * Each store change re-reads the document, sections and bookmarks. The value starts as null,
     * and sharing stops 5 seconds after the last subscriber leaves, so a short configuration
     * change does not restart the flow.
     */
    val data: StateFlow<Data?> = app.store.changes.map {
        val document = app.store.getCourseDocument(notebookId)
        // Splitting the full markdown into sections runs on the Default dispatcher; without a
        // document the reading list is empty.
        val reading = withContext(Dispatchers.Default) {
            document?.let { CourseMarkdown.sections(it.markdown).map(CourseMarkdown.Section::readingMarkdown) }
                ?: emptyList()
        }
        Data(
            notebook = app.store.getNotebook(notebookId),
            document = document,
            sections = app.store.readCourseSections(notebookId),
            bookmarks = app.store.readCourseBookmarks(notebookId),
            reading = reading,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * The "revision" key, set in `edit` and `import`, is the baseline that `save` checks against.
     */
    val draft = handle.getStateFlow("documentDraft", "")
    val editing = handle.getStateFlow("editingDocument", false)
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun edit() {
        // The call is ignored while busy or already editing, so stored markdown never overwrites
        // an unsaved draft.
        if (!busy.value && !editing.value) {
            handle["documentDraft"] = data.value?.document?.markdown ?: ""
            // This is null when no document exists yet.
            handle["revision"] = data.value?.document?.revision
            handle["editingDocument"] = true
            _error.value = null
        }
    }
    fun setDraft(value: String) { handle["documentDraft"] = value }
    /**
     * The draft is left in place; the next `edit` replaces it.
     */
    fun cancelEdit() { if (!busy.value) handle["editingDocument"] = false }
    fun import(uri: Uri) = viewModelScope.launch {
        // `viewModelScope` runs on the main dispatcher, so this check and the set below cannot
        // interleave with another action's check.
        if (busy.value) return@launch
        _busy.value = true
        try {
            val markdown = withContext(Dispatchers.IO) {
                // A null stream throws here, and the size limit throws in `readBytesBounded`; the
                // catch below reports both as an import failure.
                app.contentResolver.openInputStream(uri)!!.use { stream ->
                    CourseMarkdown.decode(stream.readBytesBounded())
                }
            }
            // If editing has already begun, the earlier baseline is kept, so the imported text is
            // saved against the revision the edit started from.
            if (!editing.value) handle["revision"] = data.value?.document?.revision
            handle["documentDraft"] = markdown
            handle["editingDocument"] = true
            _error.value = null
        } catch (_: Exception) {
            _error.value = context.getString(R.string.document_import_failed)
        } finally {
            _busy.value = false
        }
    }

    fun save() = viewModelScope.launch {
        if (busy.value) return@launch
        _busy.value = true
        try {
            // A false result means a revision mismatch; editing stays on so the draft is not lost.
            if (app.store.saveCourseDocument(notebookId, draft.value, handle.get<Long?>("revision"))) {
                handle["editingDocument"] = false
                _error.value = null
            } else _error.value = context.getString(R.string.document_save_conflict)
        } catch (_: Exception) {
            _error.value = context.getString(R.string.document_save_failed)
        } finally { _busy.value = false }
    }

    fun delete() = viewModelScope.launch {
        if (busy.value) return@launch
        _busy.value = true
        try {
            // Generation that depends on this notebook is cancelled before the document is
            // removed.
            app.generator.cancelIfAffected(notebookId)
            if (!app.store.deleteCourseDocument(notebookId)) {
                _error.value = context.getString(R.string.save_failed)
            }
        } catch (_: Exception) {
            _error.value = context.getString(R.string.save_failed)
        } finally { _busy.value = false }
    }

    /**
     * Bookmark and enable actions skip the `busy` guard and may run alongside other work.
     */
    fun bookmark(sectionId: Long) = viewModelScope.launch {
        try {
            if (!app.store.addCourseBookmark(notebookId, sectionId)) {
                _error.value = context.getString(R.string.save_failed)
            }
        } catch (_: Exception) {
            _error.value = context.getString(R.string.save_failed)
        }
    }

    fun removeBookmark(id: Long) = viewModelScope.launch {
        try {
            if (!app.store.deleteCourseBookmark(notebookId, id)) {
                _error.value = context.getString(R.string.save_failed)
            }
        } catch (_: Exception) {
            _error.value = context.getString(R.string.save_failed)
        }
    }

    fun setEnabled(enabled: Boolean) = viewModelScope.launch {
        try {
            // Only disabling cancels generation.
            if (!enabled) app.generator.cancelIfAffected(notebookId)
            if (!app.store.setCourseKnowledgeEnabled(notebookId, enabled)) {
                _error.value = context.getString(R.string.save_failed)
            }
        } catch (_: Exception) {
            _error.value = context.getString(R.string.save_failed)
        }
    }

    // Reads the whole stream, failing once it exceeds 1 MiB.
    private fun InputStream.readBytesBounded(): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = read(buffer)
            if (read < 0) break
            // The check comes before the write, so the buffer never exceeds `MAX_BYTES`; with 10
            // bytes of room left, a 20-byte read fails.
            require(out.size() + read <= CourseMarkdown.MAX_BYTES)
            out.write(buffer, 0, read)
        }
        return out.toByteArray()
    }

    /**
     * The getter is evaluated on every access, so messages follow the current app language.
     */
    private val context get() = AppLanguage.context(app)

    data class Data(
        val notebook: Notebook?,
        val document: CourseDocument?,
        val sections: List<CourseSection>,
        val bookmarks: List<CourseBookmark>,
        val reading: List<String>,
    )
}
