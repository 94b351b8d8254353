/*
 * Holds one alert record for kotlinx.serialization. Only id, title and body are required; every
 * other field defaults to null when its key is absent.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName binds snake_case JSON keys such as "response_status" to camelCase properties, so
 * editing those strings changes the expected wire format.
 */
@Serializable
data class Alert(
    val id: String,
    val title: String,
    val body: String,
    @SerialName("response_status") val responseStatus: String? = null,
    val status: String? = null,
    @SerialName("alert_type") val alertType: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("responded_at") val respondedAt: String? = null,
    @SerialName("response_note") val responseNote: String? = null,
    @SerialName("monitored_member_id") val monitoredMemberId: String? = null,
    @SerialName("triggered_for_user_id") val triggeredForUserId: String? = null,
    @SerialName("escalated_to_user_id") val escalatedToUserId: String? = null
)
