/*
 * Serializable parameters for a watcher invite, keyed p_monitored_member_id and p_contact through
 * SerialName.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InviteWatcherByContactParams(
    @SerialName("p_monitored_member_id")
    val monitoredMemberId: String,
    @SerialName("p_contact")
    val contact: String
)
