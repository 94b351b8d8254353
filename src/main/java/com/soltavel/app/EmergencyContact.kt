/*
 * Holds one user's phone contact as a serializable record whose JSON keys are snake_case.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs owner_user_id and phone_number; other absent keys take their defaults.
 */
@Serializable
data class EmergencyContact(
    val id: String? = null,
    @SerialName("owner_user_id")
    val ownerUserId: String,
    @SerialName("display_name")
    val displayName: String = "Child",
    @SerialName("phone_number")
    val phoneNumber: String,
    val relationship: String = "child",
    @SerialName("is_primary")
    val isPrimary: Boolean = true
)
