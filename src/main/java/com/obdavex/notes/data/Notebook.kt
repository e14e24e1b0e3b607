package com.obdavex.notes.data

/** A notebook; defaultTemplateId is the template its new questions start with. */
data class Notebook(
    val id: Long,
    val kind: NotebookKind,
    val name: String,
    val linkedCourseId: Long? = null,
    val defaultTemplateId: Long? = null,
)
