package com.obdavex.notes.support

import kotlinx.serialization.Serializable

/** 设备环境信息。 */
@Serializable
data class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val androidSdk: Int,
)
