/*
 * Saves a fetched skill as a Template, then reports the installed name and empties the URL field
 * for the next entry.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obdavex.notes.R
import com.obdavex.notes.data.NotebookStore
import com.obdavex.notes.data.Template
import com.obdavex.notes.settings.SkillImport

internal suspend fun saveSkill(
    store: NotebookStore,
    skill: SkillImport.Skill,
    context: Context,
    message: MutableState<String?>,
    url: MutableState<String>,
) {
    store.saveTemplate(Template(0L, skill.name, skill.instruction, 0L, skill.url))
    // The skill name fills the placeholder in skill_installed.
    message.value = context.getString(R.string.skill_installed, skill.name)
    url.value = ""
}
