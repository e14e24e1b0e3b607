package com.obdavex.notes.ui

import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryKind

/** The questions that are [archived] (or not), each followed by its replies: (entry, depth) rows. */
fun threadRows(entries: List<Entry>, archived: Boolean): List<Pair<Entry, Int>> =
    entries.filter { it.kind == EntryKind.USER && it.archived == archived }.flatMap { question ->
        listOf(question to 0) + entries.filter { it.parentEntryId == question.id }.map { it to 1 }
    }
