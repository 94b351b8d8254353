/*
 * Start and end instants of one sleep span, plus a source package and label that default to null.
 */
package com.soltavel.app

import java.time.Instant

data class HealthConnectSleepSample(
    val startTime: Instant,
    val endTime: Instant,
    val sourcePackageName: String? = null,
    val sourceAppLabel: String? = null
)
