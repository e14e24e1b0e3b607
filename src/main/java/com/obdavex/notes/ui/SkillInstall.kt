/*
 * Fetches a skill from the entered URL into preview state, raising busy during the fetch and
 * clearing any earlier message first. A SkillException becomes a localized message and leaves
 * preview as it was.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obdavex.notes.R
import com.obdavex.notes.settings.SkillImport
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun installSkill(
    context: Context,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    url: MutableState<String>,
    preview: MutableState<SkillImport.Skill?>,
) {
    busy.value = true
    message.value = null
    try {
        preview.value = SkillImport.fetch(url.value) // invalid, large, empty all land here
    } catch (err: CancellationException) {
        throw err
    } catch (err: SkillImport.SkillException) {
        message.value = context.getString(
            when (err.failure) {
                SkillImport.Failure.INVALID_URL -> R.string.skill_invalid_url
                SkillImport.Failure.NOT_FOUND -> R.string.skill_not_found
                SkillImport.Failure.TOO_LARGE -> R.string.skill_too_large
                SkillImport.Failure.EMPTY -> R.string.skill_empty
                SkillImport.Failure.NETWORK -> R.string.skill_failed
            },
        )
    } finally {
        // Runs after success, failure or cancellation, so busy is reset on every exit.
        busy.value = false
    }
}
