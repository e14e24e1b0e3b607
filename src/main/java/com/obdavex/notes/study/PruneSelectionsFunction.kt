/*
 * Wraps StudyViewModel.pruneSelections as a suspending function value over loaded data.
 */
package com.obdavex.notes.study

internal class PruneSelectionsFunction(private val receiver: StudyViewModel) : suspend (StudyViewModel.Data) -> Unit {
    override suspend fun invoke(data: StudyViewModel.Data) = receiver.pruneSelections(data)
}
