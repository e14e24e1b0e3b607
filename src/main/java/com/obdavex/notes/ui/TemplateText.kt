package com.obdavex.notes.ui

import android.content.Context
import com.obdavex.notes.R
import com.obdavex.notes.data.Template
import com.obdavex.notes.settings.AppLanguage
import com.obdavex.notes.study.StudyPrompts

/** The built-in guided template's name in the app's language; any other template's saved name. */
fun displayName(template: Template, context: Context): String =
    if (template.source == "builtin:guided") AppLanguage.context(context).getString(R.string.guided_template_name)
    else template.name

/** The built-in guided template's instruction in the app's language; any other template's saved one. */
fun displayInstruction(template: Template, context: Context): String =
    if (template.source == "builtin:guided") StudyPrompts.of(AppLanguage.code(context)).guided
    else template.instruction
