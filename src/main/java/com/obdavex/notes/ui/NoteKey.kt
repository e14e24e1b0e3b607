package com.obdavex.notes.ui

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/*
 * 笔记页 Nav3 路由 key。
 *
 * 路由字段：
 *  - notebookId / lessonId：笔记所在的笔记本与课程。
 *  - noteId：笔记 ID。
 */
@Serializable
data class NoteKey(
    val notebookId: Long,
    val lessonId: Long,
    val noteId: Long
) : NavKey
