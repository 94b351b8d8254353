// Stand-in for Health Connect's permission names (androidx.health.connect.client.permission).
package androidx.health.connect.client.permission

import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import kotlin.reflect.KClass

class HealthPermission {
    companion object {
        fun getReadPermission(recordType: KClass<out Record>) = "android.permission.health.READ_" + dataType(recordType)

        fun getWritePermission(recordType: KClass<out Record>) = "android.permission.health.WRITE_" + dataType(recordType)

        /**
         * Any other record type throws here; the library names permissions for all its record
         * types.
         */
        private fun dataType(recordType: KClass<out Record>) = when (recordType) {
            HeartRateRecord::class -> "HEART_RATE"
            SleepSessionRecord::class -> "SLEEP"
            StepsRecord::class -> "STEPS"
            else -> throw IllegalArgumentException("Unsupported record type $recordType")
        }
    }
}
