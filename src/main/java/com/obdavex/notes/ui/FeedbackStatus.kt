/*
 * States of a feedback submission: sending, received with a report id, failed with optional retry
 * delay, or expired.
 */
package com.obdavex.notes.ui

import com.obdavex.notes.support.FeedbackFailure

internal sealed interface FeedbackStatus {
    data object Sending : FeedbackStatus
    data class Received(val reportId: String) : FeedbackStatus
    data class Failed(val reason: FeedbackFailure, val retryAfterSeconds: Long?) : FeedbackStatus
    data object Expired : FeedbackStatus
}
