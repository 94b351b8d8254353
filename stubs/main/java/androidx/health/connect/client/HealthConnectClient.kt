// Stand-in for Health Connect's client (androidx.health.connect.client), a device service that is not
// served here: a plain on-device store in memory, one per app, with only what HealthConnectManager calls.
package androidx.health.connect.client

import android.content.Context
import android.content.pm.PackageManager
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.request.ReadRecordsRequest
import java.util.WeakHashMap

class HealthConnectClient private constructor(private val context: Context) {
    val permissionController = PermissionController(context)
    private val records = stores.getOrPut(context) { mutableListOf() }

    /** Keeps the records with the writing app's package as their data origin. */
    suspend fun insertRecords(records: List<Record>) {
        records.forEach { it.metadata.dataOrigin = DataOrigin(context.packageName) }
        this.records += records
    }

    /**
     * This stub does no permission check, whereas the library's client throws SecurityException
     * when read access is missing.
     */
    suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> {
        val range = request.timeRangeFilter
        return ReadRecordsResponse(records.filterIsInstance(request.recordType.java).filter {
            !it.endTime.isBefore(range.startTime) && !it.startTime.isAfter(range.endTime)
        })
    }

    companion object {
        const val SDK_UNAVAILABLE = 1
        const val SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED = 2
        const val SDK_AVAILABLE = 3
        private const val PROVIDER_PACKAGE = "com.google.android.apps.healthdata"
        private val stores = WeakHashMap<Context, MutableList<Record>>()

        /**
         * This stub returns a client whether or not the provider is installed, unlike the
         * library's getOrCreate, which throws when Health Connect is unavailable.
         */
        fun getOrCreate(context: Context) = HealthConnectClient(context.applicationContext)

        /** Available only while the Health Connect provider app is installed. */
        fun getSdkStatus(context: Context): Int = try {
            context.packageManager.getPackageInfo(PROVIDER_PACKAGE, 0)
            SDK_AVAILABLE
        } catch (_: PackageManager.NameNotFoundException) {
            SDK_UNAVAILABLE
        }

        fun getHealthConnectSettingsAction() = "androidx.health.ACTION_HEALTH_CONNECT_SETTINGS"
    }
}

class ReadRecordsResponse<T : Record>(val records: List<T>)

/** Grants nothing itself: gives the health permissions that the app holds. */
class PermissionController(private val context: Context) {
    suspend fun getGrantedPermissions(): Set<String> = context.packageManager
        .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        .filter { it.startsWith("android.permission.health.") }
        .filter { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        .toSet()
}
