/*
 * Holds one monitored member decoded from JSON with snake_case keys; a missing alert_mode becomes
 * normal and a missing pause_until becomes null.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MonitoredMember(
    val id: String,
    @SerialName("owner_user_id") val ownerUserId: String,
    @SerialName("display_name") val displayName: String,
    @SerialName("alert_mode") val alertMode: String = "normal",
    @SerialName("pause_until") val pauseUntil: String? = null
)
