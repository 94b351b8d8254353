/*
 * Describes a subscription plan as decoded from snake_case JSON fields by kotlinx.serialization.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing stripe_status or current_period_end keys decode as null.
 */
@Serializable
data class SubscriptionPlan(
    @SerialName("plan_name") val planName: String,
    @SerialName("status") val status: String,
    @SerialName("monitored_member_limit") val monitoredMemberLimit: Int,
    @SerialName("stripe_status") val stripeStatus: String? = null,
    @SerialName("current_period_end") val currentPeriodEnd: String? = null
)
