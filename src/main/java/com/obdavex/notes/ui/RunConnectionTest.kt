/*
 * Runs a connection test through the API settings and reports the outcome to Compose state. A
 * successful model refresh records an OK diagnostic and shows the model count. A timeout or
 * ordinary exception records a failure and shows a message chosen by error type, while other
 * cancellation propagates.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obdavex.notes.R
import com.obdavex.notes.ai.AiError
import com.obdavex.notes.app
import com.obdavex.notes.settings.ApiSettings
import com.obdavex.notes.support.DiagnosticOperation
import com.obdavex.notes.support.DiagnosticResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Runs the connection test ([ApiSettings.refreshModels]) with the typed key and
 * maps the outcome to a localized string written to [result]. [busy] is held
 * true for the whole attempt.
 */
internal suspend fun runConnectionTest(
    settings: ApiSettings,
    typedKey: String,
    context: Context,
    busy: MutableState<Boolean>,
    result: MutableState<String?>,
) {
    busy.value = true
    // Clears any earlier message so a stale result is not shown during the attempt.
    result.value = null
    try {
        val models = settings.refreshModels(typedKey)
        context.app.diagnostics.record(DiagnosticOperation.CONNECTION_TEST, DiagnosticResult.OK)
        result.value = context.getString(R.string.connection_ok, models.size)
    } catch (e: TimeoutCancellationException) {
        // TimeoutCancellationException is a CancellationException, so it must be caught before the
        // next clause to count as a failure instead of being rethrown.
        context.app.diagnostics.recordFailure(DiagnosticOperation.CONNECTION_TEST, e)
        result.value = context.getString(R.string.connection_failed)
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the coroutine is not reported as a failed test.
        throw e
    } catch (e: Exception) {
        context.app.diagnostics.recordFailure(DiagnosticOperation.CONNECTION_TEST, e)
        result.value = context.getString(
            when (e) {
                // No key available to test.
                is AiError.MissingKey -> R.string.key_missing
                is AiError.Auth -> R.string.connection_auth_failed
                else -> R.string.connection_failed
            },
        )
    } finally {
        busy.value = false
    }
}
