/*
 * Wraps Health Connect for the app: it checks SDK status and granted permissions, reads the newest
 * heart rate, sleep session and steps records inside a look-back window, writes a test heart-rate
 * record, and copies the latest heart rate into the Supabase "vital_samples" table. The client is
 * built lazily and only when the SDK reports available, so the read and permission methods return
 * null or false when it is absent. The debug snapshot fetches the granted permissions once and
 * reads each data type only when that type's permission is present. Source packages are turned
 * into app labels through the package manager.
 */
package com.soltavel.app

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter

import io.github.jan.supabase.postgrest.postgrest

import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset

class HealthConnectManager(
    private val context: Context
) {
    /**
     * Evaluated once, on first access: if the SDK is unavailable at that moment the property stays
     * null for the life of this instance, even if Health Connect becomes available later.
     */
    private val client by lazy {
        if (isAvailable()) HealthConnectClient.getOrCreate(context) else null
    }

    /**
     * hasReadPermissions and the snapshot's combined flag need all three of these granted, not
     * just one.
     */
    val readPermissions: Set<String> = setOf(
        HealthPermission.getReadPermission(HeartRateRecord::class),
        HealthPermission.getReadPermission(SleepSessionRecord::class),
        HealthPermission.getReadPermission(StepsRecord::class)
    )

    /**
     * The single-type sets let the snapshot report each permission separately and gate each read
     * on its own grant.
     */
    private val heartRateReadPermissions: Set<String> = setOf(
        HealthPermission.getReadPermission(HeartRateRecord::class)
    )

    private val sleepReadPermissions: Set<String> = setOf(
        HealthPermission.getReadPermission(SleepSessionRecord::class)
    )

    private val stepsReadPermissions: Set<String> = setOf(
        HealthPermission.getReadPermission(StepsRecord::class)
    )

    /**
     * Only heart rate is writable, which is all writeTestHeartRate inserts.
     */
    val writePermissions: Set<String> = setOf(
        HealthPermission.getWritePermission(HeartRateRecord::class)
    )

    /**
     * Any status other than the two listed, including plain unavailability, falls through to "not
     * available".
     */
    fun statusLabel(): String = when (HealthConnectClient.getSdkStatus(context)) {
        HealthConnectClient.SDK_AVAILABLE -> "available"
        HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> "update required"
        else -> "not available"
    }

    /**
     * Queries the SDK status on every call, unlike the cached client, so it can disagree with
     * whether client is null.
     */
    fun isAvailable(): Boolean = HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE

    fun settingsIntent(): Intent = Intent(HealthConnectClient.getHealthConnectSettingsAction())

    /**
     * containsAll makes this true only when every one of the three read permissions is granted.
     */
    suspend fun hasReadPermissions(): Boolean {
        val client = client ?: return false
        return client.permissionController.getGrantedPermissions().containsAll(readPermissions)
    }

    suspend fun hasHeartRateReadPermissions(): Boolean {
        val client = client ?: return false
        return client.permissionController.getGrantedPermissions().containsAll(heartRateReadPermissions)
    }

    suspend fun hasWritePermissions(): Boolean {
        val client = client ?: return false
        return client.permissionController.getGrantedPermissions().containsAll(writePermissions)
    }

    /**
     * installed comes from a fresh status check while client may have been resolved earlier, so
     * the two are read independently.
     */
    suspend fun readDebugSnapshot(): HealthConnectDebugSnapshot {
        val client = client
        val installed = isAvailable()
        if (client == null) {
            return HealthConnectDebugSnapshot(
                installed = installed,
                status = statusLabel(),
                allReadPermissionsGranted = false,
                heartRatePermissionGranted = false,
                sleepPermissionGranted = false,
                stepsPermissionGranted = false,
                latestHeartRate = null,
                latestSleep = null,
                latestActivity = null
            )
        }
        // The granted set is fetched once and reused for all four permission flags.
        val granted = client.permissionController.getGrantedPermissions()
        val hasHeartRate = granted.containsAll(heartRateReadPermissions)
        val hasSleep = granted.containsAll(sleepReadPermissions)
        val hasActivity = granted.containsAll(stepsReadPermissions)
        // readLatestHeartRate checks its permission again internally, so the heart-rate branch
        // queries the granted set a second time.
        return HealthConnectDebugSnapshot(
            installed = installed,
            status = statusLabel(),
            allReadPermissionsGranted = granted.containsAll(readPermissions),
            heartRatePermissionGranted = hasHeartRate,
            sleepPermissionGranted = hasSleep,
            stepsPermissionGranted = hasActivity,
            latestHeartRate = if (hasHeartRate) readLatestHeartRate() else null,
            latestSleep = if (hasSleep) readLatestSleepSession() else null,
            latestActivity = if (hasActivity) readLatestSteps() else null
        )
    }

    /**
     * Reads records whose time falls in [now minus hoursBack, now], 24 hours by default.
     */
    suspend fun readLatestHeartRate(hoursBack: Long = 24): HealthConnectHeartRateSample? {
        val client = client ?: return null
        if (!hasHeartRateReadPermissions()) {
            return null
        }
        val end = Instant.now()
        val start = end.minus(Duration.ofHours(hoursBack))
        val response = client.readRecords(
            ReadRecordsRequest(
                recordType = HeartRateRecord::class,
                timeRangeFilter = TimeRangeFilter.between(start, end)
            )
        )
        // A heart-rate record holds many samples, so samples are flattened and paired with their
        // record to keep its source metadata; e.g. record A with samples at 10:00 and 10:05 and
        // record B with one at 10:03 yields the 10:05 sample from A.
        return response.records
            .flatMap { record -> record.samples.map { record to it } }
            .maxByOrNull { (_, sample) -> sample.time }
            ?.let { (record, sample) ->
                HealthConnectHeartRateSample(
                    beatsPerMinute = sample.beatsPerMinute,
                    sampledAt = sample.time,
                    sourcePackageName = record.metadata.dataOrigin.packageName,
                    sourceAppLabel = appLabelFor(record.metadata.dataOrigin.packageName)
                )
            }
    }

    /**
     * Picks the session with the latest endTime within the last daysBack days, 14 by default; on
     * equal end times maxByOrNull keeps the first record returned.
     */
    suspend fun readLatestSleepSession(daysBack: Long = 14): HealthConnectSleepSample? {
        val client = client ?: return null
        val end = Instant.now()
        val start = end.minus(Duration.ofDays(daysBack))
        val response = client.readRecords(
            ReadRecordsRequest(
                recordType = SleepSessionRecord::class,
                timeRangeFilter = TimeRangeFilter.between(start, end)
            )
        )
        return response.records
            .maxByOrNull { it.endTime }
            ?.let { record ->
                HealthConnectSleepSample(
                    startTime = record.startTime,
                    endTime = record.endTime,
                    sourcePackageName = record.metadata.dataOrigin.packageName,
                    sourceAppLabel = appLabelFor(record.metadata.dataOrigin.packageName)
                )
            }
    }

    /**
     * Returns the count of the single record with the latest endTime, not a total over the window;
     * a latest record covering 10:00 to 10:15 with 300 steps gives 300.
     */
    suspend fun readLatestSteps(daysBack: Long = 7): HealthConnectActivitySample? {
        val client = client ?: return null
        val end = Instant.now()
        val start = end.minus(Duration.ofDays(daysBack))
        val response = client.readRecords(
            ReadRecordsRequest(
                recordType = StepsRecord::class,
                timeRangeFilter = TimeRangeFilter.between(start, end)
            )
        )
        return response.records
            .maxByOrNull { it.endTime }
            ?.let { record ->
                HealthConnectActivitySample(
                    steps = record.count,
                    startTime = record.startTime,
                    endTime = record.endTime,
                    sourcePackageName = record.metadata.dataOrigin.packageName,
                    sourceAppLabel = appLabelFor(record.metadata.dataOrigin.packageName)
                )
            }
    }

    /**
     * Returns null when no heart rate can be read (no client, no permission or no sample in 24
     * hours); otherwise reports the sample and whether a row was added.
     */
    suspend fun syncLatestHeartRate(monitoredMemberId: String): HealthConnectSyncResult? {
        val latest = readLatestHeartRate() ?: return null
        // The same ISO-8601 string from Instant.toString is used both as the lookup key and as the
        // stored value, so a later sync of the same sample compares equal.
        val sampledAt = latest.sampledAt.toString()
        // Look for an already synced sample with the same timestamp to avoid duplicates
        // Matches on the exact string from Instant.toString, so only a sample with the
        // identical instant and the same member, source and type counts as already synced.
        val existing = SupabaseManager.client.postgrest["vital_samples"]
            .select {
                filter {
                    eq("monitored_member_id", monitoredMemberId)
                    eq("source", "health_connect")
                    eq("sample_type", "heart_rate")
                    eq("sampled_at", sampledAt)
                }
                // Only whether a match exists matters, so one row is enough.
                limit(1)
            }
            .decodeList<HealthConnectExistingVitalSample>()
            .firstOrNull()

        // The lookup and the insert are separate requests, so nothing here makes the pair atomic.
        if (existing == null) {
            SupabaseManager.client.postgrest["vital_samples"]
                .insert(
                    listOf(
                        HealthConnectVitalSampleInsert(
                            monitoredMemberId = monitoredMemberId,
                            source = "health_connect",
                            sampleType = "heart_rate",
                            sampleValue = latest.beatsPerMinute.toDouble(),
                            sampledAt = sampledAt
                        )
                    )
                )
            return HealthConnectSyncResult(sample = latest, inserted = true)
        }

        return HealthConnectSyncResult(sample = latest, inserted = false)
    }

    /**
     * Inserts one record spanning the minute before now with a single sample at its end, then
     * returns a sample built locally with this app's own package as the source.
     */
    suspend fun writeTestHeartRate(beatsPerMinute: Long = 88L): HealthConnectHeartRateSample? {
        val client = client ?: return null
        if (!hasWritePermissions()) {
            return null
        }

        val sampledAt = Instant.now()
        // Each zone offset is taken from the system default zone's rules at its own instant, so
        // the start and end offsets can differ if a clock change falls inside that minute.
        client.insertRecords(
            listOf(
                HeartRateRecord(
                    startTime = sampledAt.minus(Duration.ofMinutes(1)),
                    startZoneOffset = ZoneOffset.systemDefault().rules.getOffset(sampledAt.minus(Duration.ofMinutes(1))),
                    endTime = sampledAt,
                    endZoneOffset = ZoneOffset.systemDefault().rules.getOffset(sampledAt),
                    samples = listOf(
                        HeartRateRecord.Sample(
                            time = sampledAt,
                            beatsPerMinute = beatsPerMinute
                        )
                    ),
                    metadata = Metadata.manualEntry()
                )
            )
        )

        return HealthConnectHeartRateSample(
            beatsPerMinute = beatsPerMinute,
            sampledAt = sampledAt,
            sourcePackageName = context.packageName,
            sourceAppLabel = appLabelFor(context.packageName)
        )
    }

    /**
     * Null or blank names give null; a package the package manager cannot find falls back to the
     * package name itself rather than null.
     */
    private fun appLabelFor(packageName: String?): String? {
        if (packageName.isNullOrBlank()) {
            return null
        }
        return try {
            val appInfo = context.packageManager.getApplicationInfo(packageName, 0)
            context.packageManager.getApplicationLabel(appInfo).toString()
        } catch (_: PackageManager.NameNotFoundException) {
            packageName
        }
    }
}
