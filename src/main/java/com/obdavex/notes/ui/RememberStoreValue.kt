package com.obdavex.notes.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import com.obdavex.notes.data.NotebookStore

/**
 * A value read from the store: null until the first load, then reloaded after every store write
 * and whenever [keys] change. The last value stays shown while a reload runs.
 */
@Composable
fun <T> rememberStoreValue(store: NotebookStore, vararg keys: Any?, load: suspend (NotebookStore) -> T): State<T?> =
    produceState<T?>(null, store, *keys) {
        // changes is a StateFlow, so collecting also gives the current count and the first load.
        store.changes.collect { value = load(store) }
    }
