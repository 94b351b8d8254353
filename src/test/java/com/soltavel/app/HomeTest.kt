package com.soltavel.app

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateRecord
import com.google.firebase.messaging.FirebaseMessaging
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun listsTheMembersAlertsNewestFirstAndThoseWithoutADateLast() {
        signedIn()
        val screen = launch().waitFor("No data")
        // Finds where each of the three titles sits on screen. The list equals its sorted form
        // only if the titles appear in this order.
        val titles = listOf("High heart rate", "Low heart rate", "No data").map { screen.indexOf(it) }
        assertEquals(titles.sorted(), titles)
        assertTrue("131 bpm at rest\nStatus: open, response: pending" in screen)
    }

    @Test
    fun answersAnAlertWithMyLocationAfterAskingForIt() {
        signedIn()
        val activity = launch()
        activity.waitFor("High heart rate")
        activity.click("Help")
        // The first press only asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The press that triggered the request did nothing else, so Help is pressed again once
        // permission is granted.
        activity.click("Help")
        val locationManager = activity.getSystemService(LocationManager::class.java)!!
        // The fix must be simulated only after the GPS listener is registered, or no listener
        // would receive it.
        waitUntil({ "no location request" }) { shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35 })
        activity.waitFor("On my way, I am at https://maps.google.com/?q=48.85,2.35")

        val alert = backend.rows("alerts").single { it["id"] == JsonPrimitive("a3") }
        assertEquals(JsonPrimitive(48.85), alert["response_location_lat"])
        assertEquals(JsonPrimitive("helping"), alert["response_status"])
        // Once the fix has arrived, the GPS request is gone, so no updates keep running.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
    }

    @Test
    fun savesThePushTokenOnceADevice() {
        signedIn()
        var token = ""
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token = it }
        val tokenRows = { backend.rows("device_push_tokens").filter { it["push_token"] == JsonPrimitive(token) } }
        launch()
        waitUntil({ "no token row" }) { tokenRows().isNotEmpty() }
        val firstSeen = tokenRows().single()["last_seen"]
        launch()
        // The second launch upserts the same token: there is still one row, now with a newer
        // last_seen.
        waitUntil({ "no second save" }) { tokenRows().single()["last_seen"] != firstSeen }
        assertEquals(JsonPrimitive("android"), tokenRows().single()["platform"])
    }

    @Test
    fun syncsTheNewestHeartRateOnce() {
        signedIn()
        // Only heart-rate read access is granted; the sync needs nothing else.
        healthConnectInstalled(HealthPermission.getReadPermission(HeartRateRecord::class))
        val activity = launch()
        activity.waitFor("Watching Grandma Rosa")
        activity.click("Sync heart rate")
        activity.waitFor("No heart rate in the last 24 hours")

        val now = Instant.now()
        // Times are seconds before now. For example, record(1800, 60, 1800L to 61L) runs from 30
        // minutes ago to 1 minute ago, with one 61 bpm sample at its start.
        fun record(start: Long, end: Long, vararg samples: Pair<Long, Long>) = HeartRateRecord(
            now.minusSeconds(start), null, now.minusSeconds(end), null,
            samples.map { (ago, bpm) -> HeartRateRecord.Sample(now.minusSeconds(ago), bpm) }
        )
        // The record that ends last holds the older sample.
        runBlocking { HealthConnectClient.getOrCreate(activity).insertRecords(listOf(record(1800, 60, 1800L to 61L), record(600, 480, 540L to 75L))) }
        // The 75 bpm sample from 9 minutes ago is the newest sample, even though its record ends
        // earlier, so it is the one synced.
        activity.click("Sync heart rate")
        activity.waitFor("Synced 75 bpm")
        activity.click("Sync heart rate")
        activity.waitFor("Already synced: 75 bpm")

        // The row is found by the sample's own time and stores the rate as a decimal, 75.0.
        val sampledAt = JsonPrimitive(now.minusSeconds(540).toString())
        val rows = backend.rows("vital_samples").filter { it["sampled_at"] == sampledAt }
        assertEquals(JsonPrimitive(75.0), rows.single()["sample_value"])
        assertEquals(JsonPrimitive(MEMBER_ID), rows.single()["monitored_member_id"])
    }
}
