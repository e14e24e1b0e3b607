/*
 * Talks to the support service over OkHttp and runs both blocking calls on Dispatchers.IO with one
 * shared client. send posts a prepared feedback body and maps the HTTP status or I/O error to a
 * FeedbackResult. latestVersion fetches the newest version name, validates it and reports every
 * failure as an UpdateException. of picks the base address from the support preferences, and
 * isNewer compares dotted version names part by part as numbers.
 */
package com.obdavex.notes.support

import android.content.Context
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * code carries the HTTP status only for UpdateFailure.HTTP and is 0 otherwise.
 */
class UpdateException(val failure: UpdateFailure, val code: Int = 0) : Exception(failure.name)

/**
 * The feedback and update service: POST feedback answers {"reportId"}, GET version/latest answers
 * {"version"}. Its address is the "base_url" support setting, by default [BASE_URL].
 */
class SupportClient(private val baseUrl: String) {

    suspend fun send(submission: PendingSubmission): FeedbackResult = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url("feedback"))
            .post(submission.body.toRequestBody("application/json".toMediaType())).build()
        try {
            // use closes the response on every branch, including the error codes.
            http.newCall(request).execute().use { response ->
                val retryAfter = response.header("Retry-After")?.toLongOrNull()
                // Order matters: 409, 413 and 429 match before the general 4xx range. A 2xx whose
                // body has no reportId becomes BAD_RESPONSE, and every other code, such as a 5xx,
                // becomes UNAVAILABLE.
                when (response.code) {
                    in 200..299 -> runCatching { FeedbackResult.Received(field(response.body.string(), "reportId")) }
                        .getOrElse { FeedbackResult.Failed(FeedbackFailure.BAD_RESPONSE) }
                    409 -> FeedbackResult.Failed(FeedbackFailure.CONFLICT)
                    413 -> FeedbackResult.Failed(FeedbackFailure.TOO_LARGE)
                    429 -> FeedbackResult.Failed(FeedbackFailure.RATE_LIMITED, retryAfter)
                    in 400..499 -> FeedbackResult.Failed(FeedbackFailure.REJECTED)
                    else -> FeedbackResult.Failed(FeedbackFailure.UNAVAILABLE, retryAfter)
                }
            }
        } catch (e: IOException) {
            // Refused: the device is online but the service is down.
            FeedbackResult.Failed(if (e is ConnectException) FeedbackFailure.UNAVAILABLE else FeedbackFailure.OFFLINE)
        }
    }

    /** The latest released version name; throws [UpdateException]. */
    suspend fun latestVersion(): String = withContext(Dispatchers.IO) {
        val body = try {
            http.newCall(Request.Builder().url(url("version/latest")).get().build()).execute().use {
                // UpdateException is not an IOException, so it passes through the catches below
                // unchanged.
                if (!it.isSuccessful) throw UpdateException(UpdateFailure.HTTP, it.code)
                it.body.string()
            }
        } catch (e: InterruptedIOException) {
            throw UpdateException(UpdateFailure.TIMEOUT)
        } catch (e: IOException) {
            throw UpdateException(UpdateFailure.NETWORK)
        }
        // A body that is not JSON, has no "version" or holds a value such as "1.2-beta" gives
        // INVALID; "1.10.3" passes.
        runCatching { field(body, "version") }.getOrNull()?.takeIf { VERSION.matches(it) }
            ?: throw UpdateException(UpdateFailure.INVALID)
    }

    /**
     * Trailing slashes are trimmed, so a base with or without a final '/' gives the same
     * ".../feedback".
     */
    private fun url(path: String) = baseUrl.trimEnd('/') + "/" + path

    /**
     * Throws on non-JSON, a non-object, a missing field or a non-primitive value, and both callers
     * turn that into their own failure; content gives a JSON string without its quotes.
     */
    private fun field(json: String, name: String) = Json.parseToJsonElement(json).jsonObject[name]!!.jsonPrimitive.content

    companion object {
        /** The public service; the "base_url" setting overrides it. */
        const val BASE_URL = "https://support.obdavex.com"
        private val VERSION = Regex("\\d+(\\.\\d+)*")
        /**
         * One client for all instances, so they share its connection pool.
         */
        private val http = OkHttpClient()

        /**
         * A missing or blank setting falls back to BASE_URL.
         */
        fun of(context: Context) = SupportClient(
            context.getSharedPreferences("support", Context.MODE_PRIVATE).getString("base_url", null)
                ?.takeIf { it.isNotBlank() } ?: BASE_URL,
        )

        /** Whether dotted version [latest] is above [current]. */
        fun isNewer(latest: String, current: String): Boolean {
            // latest must be all digits, as latestVersion's regex ensures, while current turns any
            // non-numeric part into 0.
            val a = latest.split('.').map { it.toInt() }
            val b = current.split('.').map { it.toIntOrNull() ?: 0 }
            // Missing parts count as 0, so isNewer("1.2", "1.2.0") is false; parts compare as
            // numbers, so isNewer("1.10", "1.9") is true.
            for (i in 0 until maxOf(a.size, b.size)) {
                val d = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
                if (d != 0) return d > 0
            }
            // Equal versions are not newer.
            return false
        }
    }
}
