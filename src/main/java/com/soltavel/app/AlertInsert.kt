/*
 * Kotlin properties become the snake_case JSON keys of a new alert record through SerialName;
 * instances are only built and serialized, since the class holds no logic.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers may omit status and responseStatus, which then default to open and pending.
 */
@Serializable
data class AlertInsert(
    @SerialName("monitored_member_id") val monitoredMemberId: String,
    @SerialName("triggered_for_user_id") val triggeredForUserId: String,
    @SerialName("alert_type") val alertType: String,
    val severity: String,
    val title: String,
    val body: String,
    val status: String = "open",
    @SerialName("response_status") val responseStatus: String = "pending"
)
