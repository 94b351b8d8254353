/*
 * Serializable push-token record for a user's device; snake_case property names become JSON keys
 * unchanged, and is_active defaults to true.
 */
package com.soltavel.app

import kotlinx.serialization.Serializable

@Serializable
data class DevicePushToken(
    val user_id: String,
    val platform: String,
    val push_token: String,
    val device_name: String? = null,
    val is_active: Boolean = true,
    val last_seen: String? = null,
)
