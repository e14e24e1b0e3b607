package com.obdavex.notes.data

/**
 * One item of a lesson. Replies point at their question through parentEntryId; contextJson is a
 * TurnContext as JSON; images are file names under filesDir/photos.
 */
data class Entry(
    val id: Long,
    val lessonId: Long,
    val kind: EntryKind,
    val text: String,
    val state: EntryState = EntryState.COMPLETE,
    val parentEntryId: Long? = null,
    val archived: Boolean = false,
    val templateId: Long? = null,
    val contextJson: String? = null,
    val images: List<String> = emptyList(),
    val createdAt: Long = 0,
)
