/*
 * Serializable payload that carries only a new status for an existing monitor connection.
 */
package com.soltavel.app

import kotlinx.serialization.Serializable

@Serializable
data class MonitorConnectionUpdate(
    val status: String,
)
