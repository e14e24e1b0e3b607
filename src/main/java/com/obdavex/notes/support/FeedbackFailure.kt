package com.obdavex.notes.support

/** Why a feedback submit failed; each has its feedback_* string. */
enum class FeedbackFailure { OFFLINE, RATE_LIMITED, TOO_LARGE, REJECTED, CONFLICT, UNAVAILABLE, BAD_RESPONSE }
