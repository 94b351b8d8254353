/*
 * Holds the values for a new monitor connection, with each id property mapped to a snake_case JSON
 * key.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Status starts as "pending" unless the caller passes another value.
 */
@Serializable
data class MonitorConnectionInsert(
    @SerialName("monitored_member_id") val monitoredMemberId: String,
    @SerialName("watcher_user_id") val watcherUserId: String,
    @SerialName("invited_by_user_id") val invitedByUserId: String,
    val status: String = "pending",
)
