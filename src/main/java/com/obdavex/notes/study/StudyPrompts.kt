/*
 * Holds the fixed prompt texts for study and general chat in two languages and picks a set by
 * language code. The tag names are the same in both sets, so the XML-like sections that Generator
 * builds keep one shape whatever the language, and only the prose around them changes.
 */
package com.obdavex.notes.study

/** The prompt texts in Chinese ("zh") and English (any other code). */
object StudyPrompts {
    /**
     * Only the exact code "zh" gives Chinese; "zh-CN" or an empty code gives English, which fits
     * AppLanguage.code returning just "zh" or "en".
     */
    fun of(language: String): PromptSet = if (language == "zh") ZH else EN

    /**
     * The system texts ask for formulas between $…$ or $$…$$, the delimiters MathText.parse
     * recognizes; in these Kotlin strings \$ is a literal dollar sign, not a template.
     */
    private val EN = PromptSet(
        system = "You are a patient tutor. Answer the student's question about their course clearly and " +
            "correctly, step by step where it helps. Use Markdown and write formulas in LaTeX between \$...\$ or \$\$...\$\$.",
        general = "You are a helpful assistant. Answer clearly and concisely. Use Markdown and write " +
            "formulas in LaTeX between \$...\$ or \$\$...\$\$.",
        summarySystem = "Summarize the lesson's questions and answers below as concise study notes in " +
            "Markdown: the key ideas, the methods and the mistakes to avoid. Output only the notes.",
        guided = "Guide me step by step with hints instead of giving the whole answer at once.",
        identifyAndExplain = "Identify the problem in the photo, restate it, then explain how to solve it.",
        expand = "Explain this in more depth, with examples.",
        mistake = "Find and explain the mistakes in my work, then show the correct solution.",
        myAnswer = "My answer:",
        photoPlaceholder = "(see the photo)",
        extraRequirements = "Extra requirements:",
        referenceIntro = "Reference material for this question:",
        referenceTag = "reference",
        followUpFrom = "This follows up on the earlier question:",
        questionTag = "question",
        answerTag = "answer",
        lessonQa = "The questions and answers of this lesson:",
        courseKnowledgeTag = "course_knowledge",
        classNotesTag = "class_notes",
        materialsRule = "Base the answer on the reference material where it applies, and say so when it " +
            "does not cover the question.",
    )

    /**
     * Kept field for field parallel to EN; the tag values stay in English because they name
     * sections rather than carry prose.
     */
    private val ZH = PromptSet(
        system = "你是一位耐心的老师。请清楚、准确地回答学生关于课程的问题，必要时分步骤讲解。" +
            "使用 Markdown，公式用 LaTeX 写在 \$...\$ 或 \$\$...\$\$ 之间。",
        general = "你是一个乐于助人的助手。请清楚、简洁地回答。使用 Markdown，公式用 LaTeX 写在 \$...\$ 或 \$\$...\$\$ 之间。",
        summarySystem = "请把下面这节课的问答总结成简明的学习笔记（Markdown）：要点、方法和需要避免的错误。只输出笔记。",
        guided = "请用提示一步步引导我，不要一次给出完整答案。",
        identifyAndExplain = "请识别照片中的题目，复述题目，然后讲解解法。",
        expand = "请更深入地讲解，并举例说明。",
        mistake = "请找出并解释我解答中的错误，然后给出正确解法。",
        myAnswer = "我的答案：",
        photoPlaceholder = "（见照片）",
        extraRequirements = "额外要求：",
        referenceIntro = "本题的参考资料：",
        referenceTag = "reference",
        followUpFrom = "这是对前面问题的追问：",
        questionTag = "question",
        answerTag = "answer",
        lessonQa = "这节课的问答：",
        courseKnowledgeTag = "course_knowledge",
        classNotesTag = "class_notes",
        materialsRule = "在适用时以参考资料为依据作答；资料未涉及该问题时请说明。",
    )
}
