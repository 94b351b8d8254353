/*
 * Serializable model of one monitor connection that maps snake_case keys to Kotlin properties,
 * keeping status as a plain string.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the nullable fields default to null, so input may omit them but must supply id, the
 * monitored member and watcher ids, and status.
 */
@Serializable
data class MonitorConnection(
    val id: String,
    @SerialName("monitored_member_id") val monitoredMemberId: String,
    @SerialName("watcher_user_id") val watcherUserId: String,
    @SerialName("invited_by_user_id") val invitedByUserId: String? = null,
    val status: String,
    @SerialName("invite_contact") val inviteContact: String? = null,
    @SerialName("invite_contact_type") val inviteContactType: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("responded_at") val respondedAt: String? = null,
)
