package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Both fields are always sent; a null pause_until is written out explicitly.
@Serializable
data class MonitoredMemberUpdate(
    @SerialName("alert_mode") val alertMode: String,
    @SerialName("pause_until") val pauseUntil: String?
)
