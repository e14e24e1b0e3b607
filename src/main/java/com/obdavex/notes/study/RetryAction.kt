/*
 * Optionally clears an entry's knowledge and sets its template, then retries generation for that
 * entry and reports the result.
 */
package com.obdavex.notes.study

internal class RetryAction(
    private val removeKnowledge: Boolean,
    private val model: StudyViewModel,
    private val userEntryId: Long,
    private val replaceTemplate: Boolean,
    private val templateId: Long?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The steps run in order, so an exception here or in setEntryTemplate skips the retry.
        if (removeKnowledge) model.store.clearEntryKnowledge(model.notebookId, userEntryId)
        if (replaceTemplate) model.store.setEntryTemplate(userEntryId, templateId)
        model.report(model.generator.retry(model.notebookId, userEntryId))
    }
}
