/*
 * Runs the application's notebook store against its real database, one behaviour per test: course
 * documents guarded by revision, bookmarks matched to sections by heading path, knowledge search,
 * lesson numbering, thread and note rules, and deletes that cascade. The store belongs to the
 * shared application, so each test makes fresh notebooks through course and works only with their
 * ids. The store's calls are suspend functions, so each test runs inside runBlocking.
 */
package com.obdavex.notes.data

import com.obdavex.notes.ObdavexApp
import com.obdavex.notes.app
import com.obdavex.notes.study.KnowledgeContext
import com.obdavex.notes.study.TurnContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ObdavexApp::class)
class NotebookStoreTest {
    private val store = RuntimeEnvironment.getApplication().app.store

    /**
     * Makes a course notebook with no linked notebook and returns its id; the !! turns a refused
     * create into an immediate failure.
     */
    private suspend fun course(name: String = "Course") = store.createNotebook(NotebookKind.COURSE, name, null)!!.id

    @Test
    fun staleRevisionIsRefused() = runBlocking {
        val nb = course()
        assertTrue(store.saveCourseDocument(nb, "# A\none", null))
        // A second "new document" save and a stale revision both lose.
        assertFalse(store.saveCourseDocument(nb, "# A\ntwo", null))
        // Passing the current revision 1 succeeds and moves the document to revision 2, so the
        // same stale 1 is refused next.
        assertTrue(store.saveCourseDocument(nb, "# A\nthree", 1))
        assertFalse(store.saveCourseDocument(nb, "# A\nfour", 1))
        val doc = store.getCourseDocument(nb)!!
        // Two accepted saves give revision 2, and the refused saves left the text at three.
        assertEquals(2L, doc.revision)
        assertEquals("# A\nthree", doc.markdown)
    }

    @Test
    fun resaveKeepsBookmarksByHeadingPath() = runBlocking {
        val nb = course()
        store.saveCourseDocument(nb, "# A\na\n# B\nb", null)
        store.readCourseSections(nb).forEach { assertTrue(store.addCourseBookmark(nb, it.id)) }
        // changes is read before the resave so the test can show that the save raised it.
        val before = store.changes.value

        assertTrue(store.saveCourseDocument(nb, "# C\nc\n# A\na2", 1))
        assertTrue(store.changes.value > before)
        val sections = store.readCourseSections(nb)
        assertEquals(listOf("C", "A"), sections.map { it.headingPath })
        // Ordinals follow the new document order, so A moves from 0 to 1.
        assertEquals(listOf(0, 1), sections.map { it.ordinal })
        // Bookmarks come back in the order they were added, A then B.
        val (a, b) = store.readCourseBookmarks(nb)
        assertEquals("A" to sections[1].id, a.headingPath to a.sectionId)
        // B is gone: the bookmark keeps its path but loses its section.
        assertEquals("B" to null, b.headingPath to b.sectionId)

        // B coming back links the bookmark again.
        store.saveCourseDocument(nb, "# B\nb again", 2)
        // The document now holds only B, and bookmark index 1, B's, points at that section again.
        assertEquals(store.readCourseSections(nb).single().id, store.readCourseBookmarks(nb)[1].sectionId)
    }

    @Test
    fun knowledgeSearchRanksBySharedTerms() = runBlocking {
        val nb = course()
        store.saveCourseDocument(
            nb,
            "# Intro\nwelcome\n# Kotlin basics\nkotlin syntax\n# Kotlin flows\nkotlin coroutine flow\n# 线性代数\n矩阵乘法的规则",
            null,
        )
        // A local helper, so each assertion compares only heading paths.
        fun List<KnowledgeContext>.paths() = map { it.headingPath }

        // More shared terms first; sections sharing none are left out.
        assertEquals(listOf("Kotlin flows", "Kotlin basics"), store.searchCourseKnowledge(nb, "Kotlin coroutine flow?").paths())
        // Ties keep document order.
        assertEquals(listOf("Kotlin basics", "Kotlin flows"), store.searchCourseKnowledge(nb, "kotlin").paths())
        // The query's two-character terms, such as 矩阵 and 乘法, occur only in the 线性代数 section.
        val cjk = store.searchCourseKnowledge(nb, "矩阵乘法是什么")
        assertEquals(listOf("线性代数"), cjk.paths())
        // The hit records the notebook it came from and the document revision it was read at, 1
        // after one save.
        assertEquals(nb to 1L, cjk[0].notebookId to cjk[0].documentRevision)
        // A query made only of a stop word yields no terms, so nothing matches.
        assertTrue(store.searchCourseKnowledge(nb, "什么").isEmpty())

        // A practice notebook searches the course it links.
        val practice = store.createNotebook(NotebookKind.PRACTICE, "Drill", nb)!!.id
        assertEquals(listOf("线性代数"), store.searchCourseKnowledge(practice, "矩阵").paths())

        // Turning knowledge off empties every search, while the document stays stored with enabled
        // false.
        assertTrue(store.setCourseKnowledgeEnabled(nb, false))
        assertTrue(store.searchCourseKnowledge(nb, "kotlin").isEmpty())
        assertFalse(store.getCourseDocument(nb)!!.enabled)
    }

    @Test
    fun generalChatIsOneLesson() = runBlocking {
        val first = store.generalChat()
        assertEquals(-2L to -2L, first.id to first.notebookId)
        // A second call returns the same lesson instead of making another.
        assertEquals(first, store.generalChat())
        // It is the only lesson listed under its notebook id.
        assertEquals(listOf(first), store.listLessons(-2))
    }

    @Test
    fun lessonOrdinalsFollowTheHighest() = runBlocking {
        val nb = course()
        val ids = List(3) { store.createLesson(nb) }
        // Ordinals start at 1 in each notebook.
        assertEquals(listOf(1, 2, 3), store.listLessons(nb).map { it.ordinal })
        store.deleteLesson(ids[1])
        store.createLesson(nb)
        // The new lesson takes the highest ordinal plus one, 3 + 1 = 4, and the gap left at 2
        // stays empty.
        assertEquals(listOf(1, 3, 4), store.listLessons(nb).map { it.ordinal })
        // Each notebook counts on its own.
        assertEquals(1, store.getLesson(store.createLesson(course("Other")))!!.ordinal)
    }

    @Test
    fun threadsAndEntryRules() = runBlocking {
        val nb = course()
        val lesson = store.createLesson(nb)
        val knowledge = KnowledgeContext(nb, 1, 1, 1, "A", "a")
        // The user entry carries a TurnContext as JSON, with a scratchpad and one knowledge hit
        // from nb.
        val context = TurnContext(scratchpad = "pad", knowledge = listOf(knowledge)).toJson()
        val question = store.addEntry(lesson, EntryKind.USER, "q", contextJson = context)
        // The reply hangs off the question through its parent id and starts PENDING.
        val reply = store.addEntry(lesson, EntryKind.ASSISTANT, "a", question.id, EntryState.PENDING)

        // Archiving through the reply archives the whole thread.
        assertTrue(store.archiveThread(reply.id, true))
        assertTrue(store.isThreadArchived(question.id) && store.isThreadArchived(reply.id))
        assertTrue(store.listEntries(lesson).all { it.archived })

        // The knowledge belongs to nb, so clearing it under any other notebook id is refused.
        assertFalse(store.clearEntryKnowledge(nb + 1, question.id))
        assertTrue(store.clearEntryKnowledge(nb, question.id))
        val cleared = TurnContext.fromJson(store.getEntry(question.id)!!.contextJson)
        // Clearing drops the knowledge list and keeps the scratchpad.
        assertEquals("pad" to emptyList<Any>(), cleared.scratchpad to cleared.knowledge)

        // Only notes go through the note calls.
        assertFalse(store.deleteNote(question.id))
        assertFalse(store.updateNoteText(reply.id, "x"))
        // Deleting the thread through the question removes the reply too, leaving the lesson
        // empty.
        assertTrue(store.deleteThread(question.id))
        assertTrue(store.listEntries(lesson).isEmpty())
    }

    @Test
    fun deletesTakeWhatHangsOff() = runBlocking {
        val nb = course()
        val other = course("Other")
        val lesson = store.createLesson(nb)
        // A second lesson in the same notebook shows that deleting a lesson stops at that lesson's
        // own entries.
        val kept = store.createLesson(nb)
        val otherLesson = store.createLesson(other)
        val question = store.addEntry(lesson, EntryKind.USER, "q")
        store.addEntry(lesson, EntryKind.ASSISTANT, "a", parentEntryId = question.id)
        val keptNote = store.addEntry(kept, EntryKind.NOTE, "n")
        val otherNote = store.addEntry(otherLesson, EntryKind.NOTE, "m")

        // Deleting the lesson removes its question and the reply hanging off it.
        assertTrue(store.deleteLesson(lesson))
        assertTrue(store.listEntries(lesson).isEmpty())
        assertEquals(listOf(keptNote), store.listEntries(kept))

        // Each review record points at a note, and the one in other must outlive nb.
        store.addReviewRecord(nb, "t", "s", keptNote.id)
        store.addReviewRecord(other, "t", "s", otherNote.id)
        store.saveCourseDocument(nb, "# A\na", null)
        store.addCourseBookmark(nb, store.readCourseSections(nb).single().id)
        store.saveCourseDocument(other, "# A\na", null)

        // Deleting the notebook reaches its remaining lessons, their entries, its review records,
        // its course document, its sections and its bookmarks.
        assertTrue(store.deleteNotebook(nb))
        assertNull(store.getNotebook(nb))
        assertNull(store.getLesson(kept))
        assertNull(store.getEntry(keptNote.id))
        assertTrue(store.listReviewRecords(nb).isEmpty())
        assertNull(store.getCourseDocument(nb))
        assertTrue(store.readCourseSections(nb).isEmpty())
        assertTrue(store.readCourseBookmarks(nb).isEmpty())
        // The other notebook is untouched.
        assertEquals(listOf(otherNote), store.listEntries(otherLesson))
        assertEquals(1, store.listReviewRecords(other).size)
        assertEquals(1, store.readCourseSections(other).size)
    }
}
