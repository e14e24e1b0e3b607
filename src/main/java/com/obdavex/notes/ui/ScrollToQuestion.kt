/*
 * questions pairs each list-item position with its entry; an index outside questions throws before
 * any scrolling.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.lazy.LazyListState

import com.obdavex.notes.data.Entry

/**
 * 跳转到第 index 题：用 LazyListState.scrollToItem 直接落到该题所在的列表项。
 */
suspend fun scrollToQuestion(
    listState: LazyListState,
    questions: List<Pair<Int, Entry>>,
    index: Int
) {
    listState.scrollToItem(questions[index].first)
}
