/*
 * JSON patch recording a response to an alert: status defaults to resolved, respondedAt and
 * responseStatus are required, and responseNote may be null.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AlertUpdate(
    val status: String = "resolved",
    @SerialName("response_status") val responseStatus: String,
    @SerialName("responded_at") val respondedAt: String,
    @SerialName("response_note") val responseNote: String? = null
)
