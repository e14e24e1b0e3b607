/*
 * Looks up a review record's source entry in a coroutine and passes a destination to the
 * navigation callback. Notes go to Note, archived threads go to Archived and all other entries go
 * to Chat. If the entry cannot be found, a notice is set and the callback is not called.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obdavex.notes.R
import com.obdavex.notes.data.EntryKind
import com.obdavex.notes.data.NotebookStore
import com.obdavex.notes.data.ReviewRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NavigateToSourceAction(
    private val record: ReviewRecord,
    private val scope: CoroutineScope,
    private val store: NotebookStore,
    private val onNavigateToSource: (ReviewSourceDestination) -> Unit,
    private val context: Context,
    private val noticeState: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        // A record without a source entry id does nothing, and no coroutine is launched.
        val sourceId = record.sourceEntryId ?: return
        scope.launch {
            val entry = store.getEntry(sourceId)
            if (entry == null) {
                noticeState.value = context.getString(R.string.source_not_found)
                return@launch
            }
            val destination = if (entry.kind == EntryKind.NOTE) {
                ReviewSourceDestination.Note(entry.lessonId, entry.id)
            } else if (store.isThreadArchived(entry.id)) {
                ReviewSourceDestination.Archived(entry.lessonId)
            } else {
                ReviewSourceDestination.Chat(entry.lessonId, entry.id)
            }
            onNavigateToSource(destination)
        }
    }
}
