/*
 * Serializable value pairing a type name with an ordered list of frames.
 */
package com.obdavex.notes.support

import kotlinx.serialization.Serializable

/**
 * The compiler plugin builds the serializer, so FrameRecord must also be serializable.
 */
@Serializable
data class ThrowableRecord(
    val type: String,
    val frames: List<FrameRecord>,
)
