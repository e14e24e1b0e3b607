/*
 * Handles picking a section in the outline by closing the outline state and scrolling to that
 * section.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.obdavex.notes.data.CourseSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectSectionAction(
    private val scope: CoroutineScope,
    private val outlineState: MutableState<Boolean>,
    private val list: LazyListState,
    private val section: CourseSection,
) : () -> Unit {
    override fun invoke() {
        outlineState.value = false
        // scrollToItem suspends, so it runs in the launched coroutine rather than directly in
        // invoke.
        scope.launch {
            ScrollToSectionItem(list, section).scroll()
        }
    }
}
