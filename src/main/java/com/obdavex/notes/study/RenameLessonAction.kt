/*
 * Renames the model's lesson to the trimmed title, passes the outcome to onSaved, and posts a
 * save-failed notice when the store returns false or throws.
 */
package com.obdavex.notes.study

import com.obdavex.notes.R

internal class RenameLessonAction(
    private val newTitle: String,
    private val model: StudyViewModel,
    private val onSaved: (Boolean) -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val title = newTitle.trim()
        // Blank titles return early, so onSaved is not called.
        if (title.isBlank()) return
        try {
            val changed = model.store.renameLesson(model.lessonId, title)
            if (!changed) model._notice.value = model.context.getString(R.string.save_failed)
            onSaved(changed)
        } catch (error: Exception) {
            model._notice.value = model.context.getString(R.string.save_failed)
            onSaved(false)
        }
    }
}
