package com.obdavex.notes.support

/** Outcome of a feedback submit attempt. */
sealed interface FeedbackResult {
  /** The report was accepted; [reportId] identifies it. */
  data class Received(val reportId: String) : FeedbackResult

  /** Submission could not be accepted. [retryAfterSeconds] is set when known. */
  data class Failed(
    val reason: FeedbackFailure,
    val retryAfterSeconds: Long? = null,
  ) : FeedbackResult
}
