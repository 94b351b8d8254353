// Stand-in for Health Connect's records (androidx.health.connect.client.records): the three kinds the app reads.
package androidx.health.connect.client.records

import androidx.health.connect.client.records.metadata.Metadata
import java.time.Instant
import java.time.ZoneOffset

interface Record {
    val startTime: Instant
    val endTime: Instant
    val metadata: Metadata
}

class HeartRateRecord(
    override val startTime: Instant,
    val startZoneOffset: ZoneOffset?,
    override val endTime: Instant,
    val endZoneOffset: ZoneOffset?,
    val samples: List<Sample>,
    override val metadata: Metadata = Metadata()
) : Record {
    class Sample(val time: Instant, val beatsPerMinute: Long)
}

class SleepSessionRecord(
    override val startTime: Instant,
    override val endTime: Instant,
    override val metadata: Metadata = Metadata()
) : Record

/**
 * Unlike the library's StepsRecord, this one takes no zone offsets.
 */
class StepsRecord(
    override val startTime: Instant,
    override val endTime: Instant,
    val count: Long,
    override val metadata: Metadata = Metadata()
) : Record
