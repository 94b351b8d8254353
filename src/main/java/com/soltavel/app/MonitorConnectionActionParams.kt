/*
 * Wraps one connection id under the p_connection_id key for serialization.
 */
package com.soltavel.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MonitorConnectionActionParams(
    @SerialName("p_connection_id") val connectionId: String,
)
