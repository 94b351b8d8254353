/*
 * Beats-per-minute reading taken at an instant; the source package and label are optional and
 * default to null.
 */
package com.soltavel.app

import java.time.Instant

data class HealthConnectHeartRateSample(
    val beatsPerMinute: Long,
    val sampledAt: Instant,
    val sourcePackageName: String? = null,
    val sourceAppLabel: String? = null
)
