/*
 * Holds one language's prompt texts: the system prompts for each prompt kind plus further text
 * pieces such as tags and rules.
 */
package com.obdavex.notes.study

/**
 * PromptKind.default reads only system, general and summarySystem.
 */
class PromptSet(
    val system: String,
    val general: String,
    val summarySystem: String,
    val guided: String,
    val identifyAndExplain: String,
    val expand: String,
    val mistake: String,
    val myAnswer: String,
    val photoPlaceholder: String,
    val extraRequirements: String,
    val referenceIntro: String,
    val referenceTag: String,
    val followUpFrom: String,
    val questionTag: String,
    val answerTag: String,
    val lessonQa: String,
    val courseKnowledgeTag: String,
    val classNotesTag: String,
    val materialsRule: String,
)
