/*
 * Step count over a time span, optionally tagged with its source app.
 */
package com.soltavel.app

import java.time.Instant

data class HealthConnectActivitySample(
    val steps: Long,
    val startTime: Instant,
    val endTime: Instant,
    val sourcePackageName: String? = null,
    val sourceAppLabel: String? = null
)
