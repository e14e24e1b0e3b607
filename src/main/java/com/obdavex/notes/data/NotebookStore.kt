/*
 * Keeps the app's notebooks, lessons, question, reply and note entries, prompt templates, review
 * records and course documents in one SQLite database, and maps each row to its data class. Reads
 * go through read; each write call runs its block in one transaction through write and then bumps
 * changes, which observers watch to query again. A thread is a question entry plus the entries
 * whose parent_entry_id names it. Saving a course document re-splits it into course_sections,
 * which searchCourseKnowledge scores against a query. Bookmarks keep a heading path so
 * relinkBookmarks can point them at a section again after every re-split.
 */
package com.obdavex.notes.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.obdavex.notes.R
import com.obdavex.notes.study.KnowledgeContext
import com.obdavex.notes.study.StudyPrompts
import com.obdavex.notes.study.TurnContext
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Notebooks, lessons, entries, templates, review records and course documents in one SQLite
 * database. Every call runs on Dispatchers.IO; [changes] counts up after every write.
 */
class NotebookStore(context: Context) {
    /**
     * Uses the application context when there is one, so the helper, which lives as long as the
     * store, holds no shorter-lived context; onCreate reads it for the built-in template's text.
     */
    private val helper = Helper(context.applicationContext ?: context)
    /**
     * Counter behind changes; only write increments it, once per call, even when the call changed
     * no row.
     */
    private val _changes = MutableStateFlow(0L)
    /**
     * Read-only view for observers; a new value after each write call tells them to query again.
     */
    val changes: StateFlow<Long> = _changes.asStateFlow()

    // ---- notebooks ----

    suspend fun listNotebooks(): List<Notebook> = read { db ->
        db.rows("SELECT $NOTEBOOK FROM notebooks ORDER BY id") { it.notebook() }
    }

    /**
     * Null when no notebook has this id.
     */
    suspend fun getNotebook(id: Long): Notebook? = read { db ->
        db.rows("SELECT $NOTEBOOK FROM notebooks WHERE id = ?", id) { it.notebook() }.firstOrNull()
    }

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing on failure, which becomes null here;
     * default_template_id is left unset, so the returned Notebook has none.
     */
    suspend fun createNotebook(kind: NotebookKind, name: String, linkedCourseId: Long?): Notebook? = write { db ->
        val id = db.insert("notebooks", null, ContentValues().apply {
            put("kind", kind.name); put("name", name); put("linked_course_id", linkedCourseId)
        })
        if (id < 0) null else Notebook(id, kind, name, linkedCourseId)
    }

    /**
     * Writes every column from the given object, so the caller must pass a complete, current
     * Notebook; true only when a row with its id exists.
     */
    suspend fun updateNotebook(notebook: Notebook): Boolean = write { db ->
        db.update("notebooks", ContentValues().apply {
            put("kind", notebook.kind.name); put("name", notebook.name)
            put("linked_course_id", notebook.linkedCourseId); put("default_template_id", notebook.defaultTemplateId)
        }, "id = ?", args(notebook.id)) > 0
    }

    /** Removes the notebook with its lessons, entries, review records, document, sections and bookmarks. */
    suspend fun deleteNotebook(id: Long): Boolean = write { db ->
        db.delete("entries", "lesson_id IN (SELECT id FROM lessons WHERE notebook_id = ?)", args(id))
        // The entries delete above reads the lessons rows through its subquery, so it must stay
        // before this loop removes them. Templates are shared across notebooks and are kept.
        for (table in listOf("lessons", "review_records", "course_documents", "course_sections", "course_bookmarks")) {
            db.delete(table, "notebook_id = ?", args(id))
        }
        // The result reports only whether the notebook row itself existed.
        db.delete("notebooks", "id = ?", args(id)) > 0
    }

    // ---- lessons ----

    suspend fun listLessons(notebookId: Long): List<Lesson> = read { db ->
        db.rows("SELECT $LESSON FROM lessons WHERE notebook_id = ? ORDER BY ordinal, id", notebookId) { it.lesson() }
    }

    suspend fun getLesson(id: Long): Lesson? = read { db ->
        db.rows("SELECT $LESSON FROM lessons WHERE id = ?", id) { it.lesson() }.firstOrNull()
    }

    /** A new lesson numbered after the notebook's highest ordinal, titled with today's date. */
    suspend fun createLesson(notebookId: Long): Long = write { db ->
        val next = db.rows("SELECT COALESCE(MAX(ordinal), 0) + 1 FROM lessons WHERE notebook_id = ?", notebookId) {
            // COALESCE makes an empty notebook start at 1; with ordinals 1, 2 and 5 the next is 6,
            // so gaps are never refilled.
            it.getInt(0)
        }.first()
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        db.insert("lessons", null, lessonValues(notebookId, next))
    }

    /**
     * True only if the lesson exists; ordinal and the other columns are left as they are.
     */
    suspend fun renameLesson(id: Long, title: String): Boolean = write { db ->
        db.update("lessons", ContentValues().apply { put("title", title) }, "id = ?", args(id)) > 0
    }

    /**
     * The lesson's entries go first, in the same transaction, so none is left without its lesson.
     */
    suspend fun deleteLesson(id: Long): Boolean = write { db ->
        db.delete("entries", "lesson_id = ?", args(id))
        db.delete("lessons", "id = ?", args(id)) > 0
    }

    /** The one lesson of the virtual AI notebook (-2), made on first call. */
    suspend fun generalChat(): Lesson {
        // Once the row exists it is returned without a write, so changes does not move.
        getLesson(GENERAL_CHAT)?.let { return it }
        // CONFLICT_IGNORE turns a second insert of id -2, such as from a concurrent first call,
        // into a no-op instead of a constraint error; the row's notebook_id is -2 as well.
        write { db ->
            db.insertWithOnConflict("lessons", null, lessonValues(GENERAL_CHAT, 1).apply { put("id", GENERAL_CHAT) },
                SQLiteDatabase.CONFLICT_IGNORE)
        }
        // Read again so the result carries the stored title and created_at; the row exists by now,
        // whichever call inserted it.
        return getLesson(GENERAL_CHAT)!!
    }

    // ---- entries ----

    suspend fun listEntries(lessonId: Long): List<Entry> = read { db ->
        db.rows("SELECT $ENTRY FROM entries WHERE lesson_id = ? ORDER BY id", lessonId) { it.entry() }
    }

    /**
     * Null when no entry has this id.
     */
    suspend fun getEntry(id: Long): Entry? = read { db ->
        db.rows("SELECT $ENTRY FROM entries WHERE id = ?", id) { it.entry() }.firstOrNull()
    }

    /**
     * Returns an Entry built from the inserted values rather than read back; a new entry is never
     * archived.
     */
    suspend fun addEntry(
        lessonId: Long, kind: EntryKind, text: String, parentEntryId: Long? = null,
        state: EntryState = EntryState.COMPLETE, templateId: Long? = null, contextJson: String? = null,
        images: List<String> = emptyList(),
    ): Entry = write { db ->
        val now = System.currentTimeMillis()
        // insertOrThrow raises on a failed insert instead of returning -1, so the returned id is
        // always a real row id.
        val id = db.insertOrThrow("entries", null, ContentValues().apply {
            put("lesson_id", lessonId); put("kind", kind.name); put("text", text); put("state", state.name)
            put("parent_entry_id", parentEntryId); put("archived", 0); put("template_id", templateId)
            // Images are stored as one newline-joined string, e.g. a.jpg and b.jpg become
            // "a.jpg\nb.jpg", and an empty list becomes an empty string that entry() reads back as
            // an empty list.
            put("context_json", contextJson); put("images", images.joinToString("\n")); put("created_at", now)
        })
        Entry(id, lessonId, kind, text, state, parentEntryId, false, templateId, contextJson, images, now)
    }

    /**
     * Sets a reply's final text and state, e.g. a PENDING reply from addEntry becomes COMPLETE or
     * FAILED; false when no row has replyId, such as after its thread was deleted.
     */
    suspend fun commitReply(replyId: Long, content: String, state: EntryState): Boolean = write { db ->
        db.update("entries", ContentValues().apply { put("text", content); put("state", state.name) },
            "id = ?", args(replyId)) > 0
    }

    /**
     * Null clears the entry's template; false when the entry doesn't exist.
     */
    suspend fun setEntryTemplate(entryId: Long, templateId: Long?): Boolean = write { db ->
        db.update("entries", ContentValues().apply { put("template_id", templateId) }, "id = ?", args(entryId)) > 0
    }

    /** Drops the course knowledge from a question of [notebookId], keeping its scratchpad. */
    suspend fun clearEntryKnowledge(notebookId: Long, entryId: Long): Boolean = write { db ->
        val raw = db.rows(
            "SELECT e.context_json FROM entries e JOIN lessons l ON l.id = e.lesson_id WHERE e.id = ? AND l.notebook_id = ?",
            entryId, notebookId,
        ) { it.getStringOrNull(0) }
        // Empty when the entry doesn't exist or its lesson belongs to another notebook, since the
        // join checks both.
        if (raw.isEmpty()) return@write false
        // Only knowledge is reset; the rest of the stored TurnContext is kept.
        val context = TurnContext.fromJson(raw.first()).copy(knowledge = emptyList())
        // An emptied context is stored as NULL, so the row reads the same as one that never had a
        // context.
        db.update("entries", ContentValues().apply { put("context_json", if (context.isEmpty) null else context.toJson()) },
            "id = ?", args(entryId)) > 0
    }

    /** Whether the thread of [entryId] (its question, or the question it replies to) is archived. */
    suspend fun isThreadArchived(entryId: Long): Boolean = read { db ->
        db.rows(
            "SELECT q.archived FROM entries e JOIN entries q ON q.id = COALESCE(e.parent_entry_id, e.id) WHERE e.id = ?",
            entryId,
        ) { it.getInt(0) != 0 }.firstOrNull() ?: false
    }

    /** Archives or restores the question of [entryId]'s thread and every reply under it. */
    suspend fun archiveThread(entryId: Long, archived: Boolean): Boolean = write { db ->
        val root = db.threadRoot(entryId) ?: return@write false
        // For a reply, threadRoot gives its question, so archiving from either end changes the
        // same rows: the root and its direct replies; true when any row matched.
        db.update("entries", ContentValues().apply { put("archived", if (archived) 1 else 0) },
            "id = ? OR parent_entry_id = ?", args(root, root)) > 0
    }

    /**
     * Deletes the question and its direct replies in one statement; false when entryId doesn't
     * exist.
     */
    suspend fun deleteThread(entryId: Long): Boolean = write { db ->
        val root = db.threadRoot(entryId) ?: return@write false
        db.delete("entries", "id = ? OR parent_entry_id = ?", args(root, root)) > 0
    }

    /**
     * The kind check makes this a no-op returning false for a question or reply with this id.
     */
    suspend fun updateNoteText(noteId: Long, text: String): Boolean = write { db ->
        db.update("entries", ContentValues().apply { put("text", text) }, "id = ? AND kind = ?",
            arrayOf(noteId.toString(), EntryKind.NOTE.name)) > 0
    }

    /**
     * Like updateNoteText, only a NOTE row can match.
     */
    suspend fun deleteNote(noteId: Long): Boolean = write { db ->
        db.delete("entries", "id = ? AND kind = ?", arrayOf(noteId.toString(), EntryKind.NOTE.name)) > 0
    }

    // ---- templates ----

    suspend fun listTemplates(): List<Template> = read { db ->
        db.rows("SELECT $TEMPLATE FROM templates ORDER BY id") { it.template() }
    }

    /**
     * Null when no template has this id.
     */
    suspend fun getTemplate(id: Long): Template? = read { db ->
        db.rows("SELECT $TEMPLATE FROM templates WHERE id = ?", id) { it.template() }.firstOrNull()
    }

    /** Inserts a template with id 0, else updates it; returns its id. */
    suspend fun saveTemplate(template: Template): Long = write { db ->
        val values = ContentValues().apply {
            // Both branches write name, instruction and source; created_at is set only on insert
            // and never changed afterwards.
            put("name", template.name); put("instruction", template.instruction); put("source", template.source)
        }
        // Id 0 marks a template not yet stored, since AUTOINCREMENT ids start at 1.
        if (template.id == 0L) {
            db.insertOrThrow("templates", null, values.apply { put("created_at", System.currentTimeMillis()) })
        } else {
            // The given id is returned whatever the update's row count.
            db.update("templates", values, "id = ?", args(template.id))
            template.id
        }
    }

    /**
     * Notebooks and entries that name this id in default_template_id or template_id keep it.
     */
    suspend fun deleteTemplate(id: Long): Boolean = write { db ->
        db.delete("templates", "id = ?", args(id)) > 0
    }

    // ---- review records ----

    suspend fun listReviewRecords(notebookId: Long): List<ReviewRecord> = read { db ->
        db.rows("SELECT $REVIEW FROM review_records WHERE notebook_id = ? ORDER BY id", notebookId) { it.review() }
    }

    /**
     * With several records for one source entry, the oldest (lowest id) is returned.
     */
    suspend fun findReviewRecordBySource(notebookId: Long, sourceEntryId: Long): ReviewRecord? = read { db ->
        db.rows("SELECT $REVIEW FROM review_records WHERE notebook_id = ? AND source_entry_id = ? ORDER BY id",
            notebookId, sourceEntryId) { it.review() }.firstOrNull()
    }

    /**
     * New records always start PENDING; returns the new row id, and a failed insert throws.
     */
    suspend fun addReviewRecord(notebookId: Long, title: String, summary: String, sourceEntryId: Long?): Long = write { db ->
        db.insertOrThrow("review_records", null, ContentValues().apply {
            put("notebook_id", notebookId); put("title", title); put("summary", summary)
            put("status", ReviewStatus.PENDING.name); put("source_entry_id", sourceEntryId)
            put("created_at", System.currentTimeMillis())
        })
    }

    /**
     * The notebook_id check keeps a call from changing another notebook's record, in which case it
     * returns false.
     */
    suspend fun updateReviewRecord(notebookId: Long, id: Long, title: String, summary: String): Boolean = write { db ->
        db.update("review_records", ContentValues().apply { put("title", title); put("summary", summary) },
            "id = ? AND notebook_id = ?", args(id, notebookId)) > 0
    }

    /**
     * Matches on both ids, like updateReviewRecord.
     */
    suspend fun setReviewStatus(notebookId: Long, recordId: Long, status: ReviewStatus): Boolean = write { db ->
        db.update("review_records", ContentValues().apply { put("status", status.name) },
            "id = ? AND notebook_id = ?", args(recordId, notebookId)) > 0
    }

    /**
     * Matches on both ids, so a record of another notebook is left alone and false is returned.
     */
    suspend fun deleteReviewRecord(notebookId: Long, id: Long): Boolean = write { db ->
        db.delete("review_records", "id = ? AND notebook_id = ?", args(id, notebookId)) > 0
    }

    // ---- course document ----

    suspend fun getCourseDocument(notebookId: Long): CourseDocument? = read { db -> db.document(notebookId) }

    /**
     * Stores the document at the next revision and re-parses its sections; false when the stored
     * revision is not [expectedRevision] (null: no document expected). Bookmarks follow their
     * heading path, and lose their section when it is gone.
     */
    suspend fun saveCourseDocument(notebookId: Long, markdown: String, expectedRevision: Long?): Boolean {
        // Parsing runs before the transaction, so the database is held only for the writes.
        val sections = CourseMarkdown.sections(markdown)
        return write { db ->
            val current = db.document(notebookId)
            // Optimistic check: current?.revision is null when there is no document, so an
            // expected null passes only then. With revision 3 stored, expected 3 saves revision 4
            // and expected 2 returns false without writing.
            if (current?.revision != expectedRevision) return@write false
            // The first save starts at revision 1 with knowledge enabled; later saves leave
            // enabled as it is.
            if (current == null) {
                db.insertOrThrow("course_documents", null, ContentValues().apply {
                    put("notebook_id", notebookId); put("markdown", markdown); put("revision", 1L); put("enabled", 1)
                })
            } else {
                db.update("course_documents", ContentValues().apply {
                    put("markdown", markdown); put("revision", current.revision + 1)
                }, "id = ?", args(current.id))
            }
            // Sections are replaced wholesale and get new ids, so every stored section_id is stale
            // until relinkBookmarks runs below.
            db.delete("course_sections", "notebook_id = ?", args(notebookId))
            sections.forEachIndexed { index, section ->
                db.insertOrThrow("course_sections", null, ContentValues().apply {
                    // ordinal is the zero-based index in parse order, which sections() sorts by.
                    put("notebook_id", notebookId); put("ordinal", index); put("heading_path", section.headingPath)
                    put("markdown", section.markdown)
                })
            }
            // Must run after the new sections are inserted, since it looks them up by heading
            // path.
            db.relinkBookmarks(notebookId)
            // The false return above still commits an empty transaction and counts a change.
            true
        }
    }

    /**
     * Bookmarks are kept with their heading paths; each gets a section again once a later document
     * has that path.
     */
    suspend fun deleteCourseDocument(notebookId: Long): Boolean = write { db ->
        db.delete("course_sections", "notebook_id = ?", args(notebookId))
        // Runs after the sections are gone, so the subquery finds none and sets every bookmark's
        // section_id to NULL.
        db.relinkBookmarks(notebookId)
        // True only when a document row existed.
        db.delete("course_documents", "notebook_id = ?", args(notebookId)) > 0
    }

    /**
     * Changes only an existing document; false when the notebook has none.
     */
    suspend fun setCourseKnowledgeEnabled(notebookId: Long, enabled: Boolean): Boolean = write { db ->
        db.update("course_documents", ContentValues().apply { put("enabled", if (enabled) 1 else 0) },
            "notebook_id = ?", args(notebookId)) > 0
    }

    /**
     * In ordinal order, i.e. document order.
     */
    suspend fun readCourseSections(notebookId: Long): List<CourseSection> = read { db -> db.sections(notebookId) }

    /**
     * section_id is null for a bookmark whose heading path is no longer in the document.
     */
    suspend fun readCourseBookmarks(notebookId: Long): List<CourseBookmark> = read { db ->
        db.rows("SELECT id, section_id, heading_path FROM course_bookmarks WHERE notebook_id = ? ORDER BY id", notebookId) {
            CourseBookmark(it.getLong(0), it.getLongOrNull(1), it.getString(2))
        }
    }

    /**
     * The section must belong to this notebook; its heading path is copied so relinkBookmarks can
     * find it again after the document changes.
     */
    suspend fun addCourseBookmark(notebookId: Long, sectionId: Long): Boolean = write { db ->
        val path = db.rows("SELECT heading_path FROM course_sections WHERE id = ? AND notebook_id = ?", sectionId, notebookId) {
            it.getString(0)
        }.firstOrNull() ?: return@write false
        // insert gives -1 on failure, so >= 0 means the row was added; nothing stops the same
        // section being bookmarked twice.
        db.insert("course_bookmarks", null, ContentValues().apply {
            put("notebook_id", notebookId); put("section_id", sectionId); put("heading_path", path)
        }) >= 0
    }

    /**
     * Matches on both ids, so a bookmark of another notebook is left alone.
     */
    suspend fun deleteCourseBookmark(notebookId: Long, id: Long): Boolean = write { db ->
        db.delete("course_bookmarks", "id = ? AND notebook_id = ?", args(id, notebookId)) > 0
    }

    /**
     * The enabled course document's sections that share the most [CourseMarkdown.terms] with
     * [query], best first (ties in document order), at most [KNOWLEDGE_LIMIT]. A practice
     * notebook without a document of its own searches its linked course.
     */
    suspend fun searchCourseKnowledge(notebookId: Long, query: String): List<KnowledgeContext> = read { db ->
        val document = db.document(notebookId)
            ?: db.rows("SELECT linked_course_id FROM notebooks WHERE id = ?", notebookId) { it.getLongOrNull(0) }
                .firstOrNull()?.let { db.document(it) }
        val terms = CourseMarkdown.terms(query)
        // No document, a disabled one, or a query without terms returns nothing before any section
        // is read; for a linked course, that course's own enabled flag decides.
        if (document == null || !document.enabled || terms.isEmpty()) return@read emptyList()
        // Score is how many of the section's terms are among the query's, e.g. query terms a and b
        // against section terms a, c, b scores 2. Zero scores drop out, and the stable
        // sortedByDescending keeps equal scores in ordinal order. Results carry the document's own
        // notebookId, which is the course's id when found through the link.
        db.sections(document.notebookId)
            .map { it to CourseMarkdown.terms(it.markdown).count(terms::contains) }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .take(KNOWLEDGE_LIMIT)
            .map { (section, _) ->
                KnowledgeContext(document.notebookId, document.id, document.revision, section.id, section.headingPath, section.markdown)
            }
    }

    // ---- plumbing ----

    private suspend fun <T> read(block: (SQLiteDatabase) -> T): T =
        withContext(Dispatchers.IO) { block(helper.readableDatabase) }

    /** Runs [block] in a transaction, then counts a change. */
    private suspend fun <T> write(block: (SQLiteDatabase) -> T): T = withContext(Dispatchers.IO) {
        // The same helper connection serves read and write.
        val db = helper.writableDatabase
        // If block throws, setTransactionSuccessful is skipped and endTransaction rolls everything
        // back; the exception then also skips the counter below.
        db.beginTransaction()
        try {
            // block is not a suspend function, so all its work runs on this handle inside the
            // transaction.
            block(db).also { db.setTransactionSuccessful() }
        } finally {
            // Commits only when setTransactionSuccessful ran, otherwise rolls back.
            db.endTransaction()
        }
    }.also { _changes.update { it + 1 } }

    /**
     * Title is today's date in ISO-8601 year-month-day form, from the default time zone;
     * created_at is wall-clock milliseconds.
     */
    private fun lessonValues(notebookId: Long, ordinal: Int) = ContentValues().apply {
        put("notebook_id", notebookId); put("title", LocalDate.now().toString()); put("ordinal", ordinal)
        put("created_at", System.currentTimeMillis())
    }

    /**
     * A reply gives its parent_entry_id and a question its own id; null when the entry doesn't
     * exist.
     */
    private fun SQLiteDatabase.threadRoot(entryId: Long): Long? =
        rows("SELECT COALESCE(parent_entry_id, id) FROM entries WHERE id = ?", entryId) { it.getLong(0) }.firstOrNull()

    /**
     * notebook_id is UNIQUE in course_documents, so there is at most one row.
     */
    private fun SQLiteDatabase.document(notebookId: Long): CourseDocument? =
        rows("SELECT id, notebook_id, markdown, revision, enabled FROM course_documents WHERE notebook_id = ?", notebookId) {
            CourseDocument(it.getLong(0), it.getLong(1), it.getString(2), it.getLong(3), it.getInt(4) != 0)
        }.firstOrNull()

    /**
     * Ordered by ordinal, the order saveCourseDocument parsed them in.
     */
    private fun SQLiteDatabase.sections(notebookId: Long): List<CourseSection> =
        rows("SELECT id, notebook_id, ordinal, heading_path, markdown FROM course_sections WHERE notebook_id = ? ORDER BY ordinal",
            notebookId) { CourseSection(it.getLong(0), it.getLong(1), it.getInt(2), it.getString(3), it.getString(4)) }

    /** Points each bookmark at the first section with its heading path, or at none. */
    private fun SQLiteDatabase.relinkBookmarks(notebookId: Long) = execSQL(
        "UPDATE course_bookmarks SET section_id = (SELECT s.id FROM course_sections s WHERE s.notebook_id = ? " +
            "AND s.heading_path = course_bookmarks.heading_path ORDER BY s.ordinal LIMIT 1) WHERE notebook_id = ?",
        arrayOf(notebookId, notebookId),
    )

    /**
     * Binds each Long as a string selection argument, reads the cursor to the end and closes it
     * through use; single-row callers take firstOrNull.
     */
    private fun <T> SQLiteDatabase.rows(sql: String, vararg values: Long, row: (Cursor) -> T): List<T> =
        rawQuery(sql, values.map(Long::toString).toTypedArray()).use { c ->
            buildList { while (c.moveToNext()) add(row(c)) }
        }

    /**
     * The same string conversion, for update and delete where-clause arguments.
     */
    private fun args(vararg values: Long) = values.map(Long::toString).toTypedArray()

    /**
     * A NULL column comes back as null instead of 0.
     */
    private fun Cursor.getLongOrNull(i: Int): Long? = if (isNull(i)) null else getLong(i)
    /**
     * A NULL column comes back as null instead of a string.
     */
    private fun Cursor.getStringOrNull(i: Int): String? = if (isNull(i)) null else getString(i)

    /**
     * Column indexes follow the NOTEBOOK column list, and the two must change together; valueOf
     * throws on a kind name NotebookKind lacks.
     */
    private fun Cursor.notebook() =
        Notebook(getLong(0), NotebookKind.valueOf(getString(1)), getString(2), getLongOrNull(3), getLongOrNull(4))

    /**
     * Indexes follow the LESSON column list.
     */
    private fun Cursor.lesson() = Lesson(getLong(0), getLong(1), getString(2), getInt(3), getLong(4))

    /**
     * Indexes follow the ENTRY column list; the filter drops the single empty string that an empty
     * images column splits into.
     */
    private fun Cursor.entry() = Entry(
        getLong(0), getLong(1), EntryKind.valueOf(getString(2)), getString(3), EntryState.valueOf(getString(4)),
        getLongOrNull(5), getInt(6) != 0, getLongOrNull(7), getStringOrNull(8),
        getString(9).split('\n').filter(String::isNotEmpty), getLong(10),
    )

    /**
     * Indexes follow the TEMPLATE list, where created_at comes before source and source may be
     * NULL.
     */
    private fun Cursor.template() = Template(getLong(0), getString(1), getString(2), getLong(3), getStringOrNull(4))

    /**
     * Indexes follow the REVIEW column list; source_entry_id may be NULL.
     */
    private fun Cursor.review() = ReviewRecord(
        getLong(0), getLong(1), getString(2), getString(3), ReviewStatus.valueOf(getString(4)), getLongOrNull(5), getLong(6),
    )

    /**
     * File notebooks.db at schema version 1; onCreate runs only when the database is first made.
     */
    private class Helper(private val context: Context) : SQLiteOpenHelper(context, "notebooks.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // No foreign keys are declared, so rows are tied only by id columns, which is why the
            // delete methods clear dependent tables themselves.
            listOf(
                "CREATE TABLE notebooks (id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, name TEXT NOT NULL, " +
                    "linked_course_id INTEGER, default_template_id INTEGER)",
                "CREATE TABLE lessons (id INTEGER PRIMARY KEY AUTOINCREMENT, notebook_id INTEGER NOT NULL, " +
                    "title TEXT NOT NULL, ordinal INTEGER NOT NULL, created_at INTEGER NOT NULL)",
                "CREATE TABLE entries (id INTEGER PRIMARY KEY AUTOINCREMENT, lesson_id INTEGER NOT NULL, kind TEXT NOT NULL, " +
                    "text TEXT NOT NULL, state TEXT NOT NULL, parent_entry_id INTEGER, archived INTEGER NOT NULL DEFAULT 0, " +
                    "template_id INTEGER, context_json TEXT, images TEXT NOT NULL DEFAULT '', created_at INTEGER NOT NULL)",
                "CREATE TABLE templates (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, instruction TEXT NOT NULL, " +
                    "created_at INTEGER NOT NULL, source TEXT)",
                "CREATE TABLE review_records (id INTEGER PRIMARY KEY AUTOINCREMENT, notebook_id INTEGER NOT NULL, " +
                    "title TEXT NOT NULL, summary TEXT NOT NULL, status TEXT NOT NULL, source_entry_id INTEGER, " +
                    "created_at INTEGER NOT NULL)",
                "CREATE TABLE course_documents (id INTEGER PRIMARY KEY AUTOINCREMENT, notebook_id INTEGER NOT NULL UNIQUE, " +
                    "markdown TEXT NOT NULL, revision INTEGER NOT NULL, enabled INTEGER NOT NULL DEFAULT 1)",
                "CREATE TABLE course_sections (id INTEGER PRIMARY KEY AUTOINCREMENT, notebook_id INTEGER NOT NULL, " +
                    "ordinal INTEGER NOT NULL, heading_path TEXT NOT NULL, markdown TEXT NOT NULL)",
                "CREATE TABLE course_bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, notebook_id INTEGER NOT NULL, " +
                    "section_id INTEGER, heading_path TEXT NOT NULL)",
                "CREATE INDEX lessons_notebook ON lessons (notebook_id)",
                "CREATE INDEX entries_lesson ON entries (lesson_id)",
            ).forEach(db::execSQL)
            // The built-in guided template; the templates screen shows it in the app's language.
            db.insert("templates", null, ContentValues().apply {
                put("name", context.getString(R.string.guided_template_name))
                // The instruction is the StudyPrompts text for the first locale's language at
                // creation time, stored once here.
                put("instruction", StudyPrompts.of(context.resources.configuration.locales[0].language).guided)
                // source builtin:guided marks this row as the built-in template.
                put("created_at", System.currentTimeMillis()); put("source", "builtin:guided")
            })
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    /**
     * Constants shared by the queries and mappers above.
     */
    private companion object {
        /** Lesson id (and notebook id) of the AI notebook's one lesson. */
        const val GENERAL_CHAT = -2L
        /**
         * At most this many sections come back from searchCourseKnowledge.
         */
        const val KNOWLEDGE_LIMIT = 3
        /**
         * Column lists used by the SELECTs; the index positions in notebook(), lesson(), entry(),
         * template() and review() depend on their order.
         */
        const val NOTEBOOK = "id, kind, name, linked_course_id, default_template_id"
        const val LESSON = "id, notebook_id, title, ordinal, created_at"
        const val ENTRY = "id, lesson_id, kind, text, state, parent_entry_id, archived, template_id, context_json, images, created_at"
        const val TEMPLATE = "id, name, instruction, created_at, source"
        const val REVIEW = "id, notebook_id, title, summary, status, source_entry_id, created_at"
    }
}
