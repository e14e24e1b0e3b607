/*
 * Maps a flow of query strings to lists of search results by handing every collection a fresh
 * collector bound to the same view model.
 */
package com.obdavex.notes.study

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow: each collect wraps the source again, so every query string is searched afresh.
 */
class KnowledgeSearchFlow(private val flow: Flow<String>, private val viewModel: StudyViewModel) : Flow<List<KnowledgeContext>> {
    override suspend fun collect(collector: FlowCollector<List<KnowledgeContext>>) {
        flow.collect(KnowledgeSearchCollector(collector, viewModel))
    }
}
