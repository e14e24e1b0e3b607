/*
 * Maps a flow of ids to a flow of loaded data, where each upstream id triggers one fresh load via
 * LoadCollector.
 */
package com.obdavex.notes.study

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LoadFlow(
    private val upstream: Flow<Long>,
    private val model: StudyViewModel,
) : Flow<StudyViewModel.Data> {
    override suspend fun collect(collector: FlowCollector<StudyViewModel.Data>) {
        // Each collect call starts a new upstream collection.
        upstream.collect(LoadCollector(collector, model))
    }
}
