package com.obdavex.notes.study

/** Prompt kinds, each with a language-specific default prompt. */
enum class PromptKind {
    STUDY,
    GENERAL,
    SUMMARY;

    fun default(language: String): String {
        val prompts = StudyPrompts.of(language)
        // Exhaustive when: adding a kind won't compile until it is mapped to a prompt.
        return when (this) {
            STUDY -> prompts.system
            GENERAL -> prompts.general
            SUMMARY -> prompts.summarySystem
        }
    }
}
