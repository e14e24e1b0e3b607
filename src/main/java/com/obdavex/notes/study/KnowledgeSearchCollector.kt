/*
 * Turns each query string it receives into a course knowledge search for the view model's notebook
 * and passes the result list downstream.
 */
package com.obdavex.notes.study

import kotlinx.coroutines.flow.FlowCollector

class KnowledgeSearchCollector(private val downstream: FlowCollector<List<KnowledgeContext>>, private val viewModel: StudyViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Runs one search per query, in emit order; a thrown search error ends collection.
        downstream.emit(viewModel.store.searchCourseKnowledge(viewModel.notebookId, value))
    }
}
