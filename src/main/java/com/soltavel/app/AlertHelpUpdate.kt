/*
 * Carries an alert's response record, its note, time and location coordinates plus a link, as a
 * serializable value with snake_case JSON keys.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Kotlinx Json leaves out a status still equal to "resolved" unless encodeDefaults is enabled.
 */
@Serializable
data class AlertHelpUpdate(
    val status: String = "resolved",
    @SerialName("response_status") val responseStatus: String,
    @SerialName("responded_at") val respondedAt: String,
    @SerialName("response_note") val responseNote: String,
    @SerialName("response_location_lat") val responseLocationLat: Double,
    @SerialName("response_location_lng") val responseLocationLng: Double,
    @SerialName("response_location_url") val responseLocationUrl: String
)
