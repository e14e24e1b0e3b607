/*
 * USER entries are numbered by list position; entries whose parent is missing or unnumbered are
 * left out of the map.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.data.Entry
import com.obdavex.notes.data.EntryKind

/** Questions numbered 1, 2, 3… in order, archived ones too; each reply takes its question's number. */
fun qaNumbers(entries: List<Entry>): Map<Long, Int> {
    val questions = entries.filter { it.kind == EntryKind.USER }.mapIndexed { i, q -> q.id to i + 1 }.toMap()
    return questions + entries.mapNotNull { e -> e.parentEntryId?.let(questions::get)?.let { e.id to it } }
}
