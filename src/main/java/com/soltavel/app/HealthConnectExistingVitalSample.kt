/*
 * Holds a single string id and can be serialized with kotlinx.serialization.
 */
package com.soltavel.app

import kotlinx.serialization.Serializable

@Serializable
internal data class HealthConnectExistingVitalSample(
    val id: String
)
