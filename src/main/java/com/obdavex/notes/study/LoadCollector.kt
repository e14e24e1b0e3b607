package com.obdavex.notes.study

import kotlinx.coroutines.flow.FlowCollector

internal class LoadCollector(
    private val downstream: FlowCollector<StudyViewModel.Data>,
    private val model: StudyViewModel,
) : FlowCollector<Long> {
    // Each upstream id only triggers a fresh load; the value itself is not passed on.
    override suspend fun emit(value: Long) {
        // Loads run one at a time inside upstream collection, so a slow load delays the next id.
        downstream.emit(model.load())
    }
}
