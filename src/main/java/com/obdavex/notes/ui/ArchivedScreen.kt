/*
 * Shows the archived thread rows of the view model's data as a scrollable list under a top bar
 * titled with the current lesson. Data is collected as state, turned into rows by threadRows with
 * archived set, paired with numbers from qaNumbers, and each row is drawn as an EntryCard.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.obdavex.notes.R
import com.obdavex.notes.data.NotebookKind
import com.obdavex.notes.study.StudyViewModel

/** 归档线程的独立历史视图。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArchivedScreen(vm: StudyViewModel, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // The value is null until the view model first provides data, and every use below handles that
    // case.
    val data by vm.data.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(ctx.getString(R.string.archive_title, data?.lesson?.let { lessonTitle(ctx, it) } ?: ""))
                },
                navigationIcon = { ActionIcon(R.drawable.ic_back, ctx.getString(R.string.back), onBack) },
                colors = obdavexTopBarColors(),
            )
        },
    ) { padding ->
        val archived = data?.entries?.let { threadRows(it, archived = true) } ?: emptyList()
        // Numbers are computed over all entries, not only archived rows, and a row whose id has no
        // number gets null.
        val numbers = data?.let { qaNumbers(it.entries) } ?: emptyMap()
        LazyColumn(Modifier.padding(padding).fillMaxSize()) {
            // A null data value shows neither rows nor the empty state, so the empty message
            // appears only after data has loaded.
            if (data != null && archived.isEmpty()) {
                item { EmptyState(R.drawable.whale_01_05, ctx.getString(R.string.archive_empty)) }
            }
            // Rows are keyed by entry id so each item keeps its state when the list changes. The
            // non-null assertions below hold because archived is empty whenever data is null.
            items(archived, key = { it.first.id }) { (entry, depth) ->
                EntryCard(
                    entry = entry,
                    depth = depth,
                    number = numbers[entry.id],
                    entries = data!!.entries,
                    templates = data!!.templates,
                    practice = data!!.notebook?.kind == NotebookKind.PRACTICE,
                    focused = false,
                    vm = vm,
                )
            }
        }
    }
}
