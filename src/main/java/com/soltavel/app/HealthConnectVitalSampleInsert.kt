/*
 * Carries one vital-sign reading as a serializable record; SerialName maps properties to
 * snake_case keys, while source keeps its own name.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HealthConnectVitalSampleInsert(
    @SerialName("monitored_member_id")
    val monitoredMemberId: String,
    val source: String,
    @SerialName("sample_type")
    val sampleType: String,
    @SerialName("sample_value")
    val sampleValue: Double,
    @SerialName("sampled_at")
    val sampledAt: String
)
