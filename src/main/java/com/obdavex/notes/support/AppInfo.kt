/*
 * Serializable pair of an app version name and numeric version code.
 */
package com.obdavex.notes.support

import kotlinx.serialization.Serializable

@Serializable
data class AppInfo(
    val versionName: String,
    val versionCode: Long,
)
