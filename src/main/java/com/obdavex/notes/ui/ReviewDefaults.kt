/*
 * Derives default review-card title and summary pairs by truncating a reply or note.
 */
package com.obdavex.notes.ui

/**
 * 复习卡的默认标题 / 摘要。
 */
object ReviewDefaults {

    /**
     * 助手回复：
     *  - 标题 = 问题首行前 40 字（问题为 null 或首行空白 → [fallbackTitle]）
     *  - 摘要 = 回复首行前 80 字
     */
    fun fromAssistantReply(
        parentQuestionText: String?,
        replyId: Long,
        replyText: String,
        fallbackTitle: String,
    ): Pair<String, String> {
        // The blank check runs after take(40), so a first line starting with 40 spaces gives
        // fallbackTitle.
        val title = parentQuestionText
            ?.lineSequence()
            ?.firstOrNull()
            ?.take(40)
            ?.let { it.ifBlank { null } }
            ?: fallbackTitle
        // An empty reply yields one empty line, so the summary is the empty string.
        val summary = replyText.lineSequence().firstOrNull().orEmpty().take(80)
        return title to summary
    }

    /** 笔记：标题 = 笔记首行前 40 字（空白 → [fallbackTitle]），摘要 = 全文前 120 字。 */
    fun fromNote(noteText: String, fallbackTitle: String): Pair<String, String> {
        val title = noteText.lineSequence().firstOrNull()
            ?.take(40)
            ?.let { it.ifBlank { null } }
            ?: fallbackTitle
        // The summary keeps the raw first 120 characters, line breaks included.
        return title to noteText.take(120)
    }
}
