/*
 * Holds a platform's version-gating config, decoded from JSON via kotlinx.serialization.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only platform and minimumVersionCode must be present; absent optional keys decode as null.
 */
@Serializable
data class AppConfig(
    val platform: String,
    @SerialName("minimum_version_code")
    val minimumVersionCode: Int,
    @SerialName("latest_version_name")
    val latestVersionName: String? = null,
    @SerialName("apk_url")
    val apkUrl: String? = null,
    @SerialName("update_message")
    val updateMessage: String? = null,
)
