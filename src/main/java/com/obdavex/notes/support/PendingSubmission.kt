package com.obdavex.notes.support

import kotlinx.serialization.Serializable

/**
 * Serializable record for a submission that has not yet been delivered.
 */
@Serializable
data class PendingSubmission(
  val submissionId: String,
  val body: String,
  val createdAtMillis: Long,
)
