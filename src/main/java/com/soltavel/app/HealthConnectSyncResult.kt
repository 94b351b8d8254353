/*
 * Pairs one heart rate sample with a flag telling whether it was inserted.
 */
package com.soltavel.app

data class HealthConnectSyncResult(
    val sample: HealthConnectHeartRateSample,
    val inserted: Boolean
)
