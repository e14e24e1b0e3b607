/*
 * Returns the given text unchanged as a suspending function, ignoring the id.
 */
package com.obdavex.notes.study

private class KnowledgePreviewFunction : suspend (String, Long) -> String {
    override suspend fun invoke(text: String, id: Long): String = text
}
