/*
 * Renders one row of a lazy list as an EntryCard, taking the entry and its nesting depth from
 * items at the given index. It looks up the entry's displayed number in numbers and passes d's
 * full entry and template lists to every card. Retry and review callbacks are built from the
 * shared Compose state holders.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.Template
import com.obdavex.notes.study.StudyViewModel

class EntryCardItem(
    val items: List<Pair<Entry, Int>>,
    val numbers: Map<Long, Int>,
    val d: StudyViewModel.Data,
    val practice: Boolean,
    val focusEntryId: Long?,
    val vm: StudyViewModel,
    val retryTemplateForState: MutableState<Template?>,
    val staleKnowledgeQuestionState: MutableState<Entry?>,
    val reviewingEntryIdState: MutableState<Long?>
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        val (e, depth) = items[index]
        // number is null for an entry missing from numbers.
        EntryCard(
            entry = e,
            depth = depth,
            number = numbers[e.id],
            entries = d.entries,
            templates = d.templates,
            practice = practice,
            focused = e.id == focusEntryId,
            vm = vm,
            onRetryTemplate = remember(
                d,
                retryTemplateForState,
                staleKnowledgeQuestionState,
                vm
            ) {
                // Built only when d, either state holder or vm changes, so recompositions reuse
                // the same callback instance.
                RetryTemplateHandler(
                    d = d,
                    vm = vm,
                    retryTemplateForState = retryTemplateForState,
                    staleKnowledgeQuestionState = staleKnowledgeQuestionState
                )
            },
            onReview = if (practice || vm.notebookId == -2L) {
                // Review is switched off in practice mode or when vm.notebookId is -2, so the card
                // gets a null callback.
                null
            } else {
                remember(reviewingEntryIdState) { ReviewingEntryHandler(reviewingEntryIdState) }
            }
        )
    }
}
