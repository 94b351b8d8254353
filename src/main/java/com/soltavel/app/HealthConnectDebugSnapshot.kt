/*
 * Groups Health Connect install state, status text, read-permission flags and the latest
 * heart-rate, sleep and activity samples, each nullable.
 */
package com.soltavel.app

data class HealthConnectDebugSnapshot(
    val installed: Boolean,
    val status: String,
    val allReadPermissionsGranted: Boolean,
    val heartRatePermissionGranted: Boolean,
    val sleepPermissionGranted: Boolean,
    val stepsPermissionGranted: Boolean,
    val latestHeartRate: HealthConnectHeartRateSample?,
    val latestSleep: HealthConnectSleepSample?,
    val latestActivity: HealthConnectActivitySample?
)
