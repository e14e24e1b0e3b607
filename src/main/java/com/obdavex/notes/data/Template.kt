/*
 * Holds a question template; isSkill is true exactly when a source is set.
 */
package com.obdavex.notes.data

/** An extra instruction for questions; a skill is one imported from a source link. */
data class Template(
    val id: Long,
    val name: String,
    val instruction: String,
    val createdAt: Long,
    val source: String? = null,
) {
    val isSkill: Boolean get() = source != null
}
