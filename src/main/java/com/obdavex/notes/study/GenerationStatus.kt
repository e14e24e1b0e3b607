package com.obdavex.notes.study

/**
 * Generation state for an open lesson: the generation currently [running], if any,
 * an optional [message] and an optional [titleSuggestion].
 */
data class GenerationStatus(
    val running: Running? = null,
    val message: String? = null,
    val titleSuggestion: TitleSuggestion? = null,
) {
    /**
     * replyId may be null, and operation defaults to TURN, so isSummary is true only when SUMMARY
     * is passed explicitly.
     */
    data class Running(
        val notebookId: Long,
        val lessonId: Long,
        val replyId: Long?,
        val operation: GenerationOperation = GenerationOperation.TURN,
    ) { val isSummary: Boolean get() = operation == GenerationOperation.SUMMARY }
}
