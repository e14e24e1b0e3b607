/*
 * Acts as a callback that turns a question and a template id into a retry. The id is looked up
 * among the view model's loaded templates; an unknown or null id becomes no template. When the
 * question's saved context holds no knowledge, the retry runs at once. Otherwise the chosen
 * template and the question are stored in the two states for a confirmation step.
 */
package com.obdavex.notes.ui

import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.Template
import com.obdavex.notes.study.StudyViewModel
import com.obdavex.notes.study.TurnContext

/**
 * Retries a question with another template (null: none). A question sent with handbook sections
 * first asks, through the two states, whether to keep those sections, which may be out of date.
 */
class RetryTemplateHandler(
    private val d: StudyViewModel.Data,
    private val vm: StudyViewModel,
    private val retryTemplateForState: MutableState<Template?>,
    private val staleKnowledgeQuestionState: MutableState<Entry?>,
) : (Entry, Long?) -> Unit {
    override fun invoke(question: Entry, templateId: Long?) {
        val template = d.templates.firstOrNull { it.id == templateId }
        if (TurnContext.fromJson(question.contextJson).knowledge.isEmpty()) {
            vm.retry(question.id, replaceTemplate = true, templateId = template?.id)
        } else {
            retryTemplateForState.value = template
            staleKnowledgeQuestionState.value = question
        }
    }
}
