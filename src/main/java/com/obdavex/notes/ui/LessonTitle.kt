package com.obdavex.notes.ui

import android.content.Context
import com.obdavex.notes.R
import com.obdavex.notes.data.Lesson

/** The lesson's title; the AI notebook's one lesson (-2) is the general chat. */
fun lessonTitle(context: Context, lesson: Lesson): String =
    if (lesson.id == -2L) context.getString(R.string.general_chat) else lesson.title
