package com.obdavex.notes.support

import kotlinx.serialization.Serializable

/**
 * A single stack-frame projection. [file] and [line] are optional.
 */
@Serializable
data class FrameRecord(
  val className: String,
  val method: String,
  val file: String? = null,
  val line: Int? = null,
)
