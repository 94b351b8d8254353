/*
 * Sends the row types through the Supabase client's own serializer, so the JSON the app writes and
 * reads is checked without a backend.
 */
package com.soltavel.app

import io.github.jan.supabase.decode
import io.github.jan.supabase.encode
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** The documented wire rules of the types the jobs send and read, through the client's serializer. */
class WireTypesTest {
    private val serializer = SupabaseManager.client.defaultSerializer

    @Test
    fun readRowsTakeTheirDefaultsAndNeedTheirRequiredKeys() {
        // The unknown extra key is ignored, response_note maps to responseNote, and a missing
        // created_at leaves createdAt null.
        val alert = serializer.decode<Alert>("""{"id":"a","title":"t","body":"b","extra":1,"response_note":"n"}""")
        assertEquals("n", alert.responseNote)
        assertNull(alert.createdAt)
        // Decoding fails without title, so title has no default.
        assertThrows(SerializationException::class.java) { serializer.decode<Alert>("""{"id":"a","body":"b"}""") }

        val member = serializer.decode<MonitoredMember>("""{"id":"m","owner_user_id":"u","display_name":"Rosa"}""")
        // A missing alert_mode falls back to "normal", and a missing pause_until falls back to
        // null.
        assertEquals("normal", member.alertMode)
        assertNull(member.pauseUntil)
        // is_active defaults to true when it is absent.
        assertEquals(true, serializer.decode<DevicePushToken>("""{"user_id":"u","platform":"android","push_token":"t"}""").is_active)
    }

    @Test
    fun writtenRowsUseSnakeCaseKeysAndLeaveDefaultsOut() {
        assertEquals(
            """{"response_status":"helping","responded_at":"now","response_note":"n","response_location_lat":1.5,""" +
                """"response_location_lng":2.5,"response_location_url":"https://maps.google.com/?q=1.5,2.5"}""",
            serializer.encode(AlertHelpUpdate(responseStatus = "helping", respondedAt = "now", responseNote = "n",
                responseLocationLat = 1.5, responseLocationLng = 2.5, responseLocationUrl = "https://maps.google.com/?q=1.5,2.5"))
        )
        // is_active is left out because it keeps its default: encoding omits default values.
        assertEquals(
            """{"user_id":"u","platform":"android","push_token":"t","device_name":"d","last_seen":"now"}""",
            serializer.encode(DevicePushToken(user_id = "u", platform = "android", push_token = "t", device_name = "d", last_seen = "now"))
        )
        // The arguments are positional: member id, source, sample type, value, then time.
        assertEquals(
            """{"monitored_member_id":"m","source":"health_connect","sample_type":"heart_rate","sample_value":72.0,"sampled_at":"s"}""",
            serializer.encode(HealthConnectVitalSampleInsert("m", "health_connect", "heart_rate", 72.0, "s"))
        )
    }
}
