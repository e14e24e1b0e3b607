package com.obdavex.notes.study

import kotlinx.serialization.Serializable

/**
 * One section of a notebook document at a given document revision,
 * with its heading path and markdown content.
 */
@Serializable
data class KnowledgeContext(
    val notebookId: Long,
    val documentId: Long,
    val documentRevision: Long,
    val sectionId: Long,
    val headingPath: String,
    val markdown: String,
)
