/*
 * Checks the Settings screen: the Health Connect status lines with the provider absent or partly
 * granted, the permission request, the settings intent, the wearable and checkout links, and how
 * failing function calls are shown. Every test reaches Settings through Home. Links are read from
 * the activity that a click starts, not from the screen.
 */
package com.soltavel.app

import android.content.Intent
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateRecord
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private fun settings(): MainActivity {
        signedIn()
        val activity = launch()
        // Waiting for the member on Home matters, because Settings offers Connect Oura only after
        // Home has loaded the member.
        activity.waitFor("Watching Grandma Rosa")
        activity.click("Settings")
        activity.waitFor("Health Connect: ")
        return activity
    }

    private fun MainActivity.opened(): Intent {
        // peek leaves the intent in the queue and the next line takes it off, so each call returns
        // a new start.
        waitUntil({ "nothing opened" }) { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun showsHealthConnectAbsentAsksForAccessAndOpensItsSettings() {
        val activity = settings()
        // Nothing has installed the provider package here, so the stub reports "not available" and
        // every grant is false.
        assertTrue("Health Connect: not available\nInstalled: false\nAll read permissions: false\n" +
            "Heart rate: false, sleep: false, steps: false\nLatest heart rate: none" in activity.screenText())
        activity.click("Grant Health Connect access")
        // A second manager is built only to read the same permission lists that the button asked
        // for.
        val manager = HealthConnectManager(activity)
        assertEquals(manager.readPermissions + manager.writePermissions,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toSet())
        activity.click("Open Health Connect settings")
        assertEquals("androidx.health.ACTION_HEALTH_CONNECT_SETTINGS", activity.opened().action)
    }

    @Test
    fun writesATestHeartRateThatShowsWithPartialReadAccess() {
        // The provider is installed but no permission is granted, so the test write comes back
        // with nothing.
        healthConnectInstalled()
        val activity = settings()
        activity.click("Write test heart rate")
        activity.waitFor("Health Connect write permission is missing")

        healthConnectInstalled(HealthPermission.getReadPermission(HeartRateRecord::class), HealthPermission.getWritePermission(HeartRateRecord::class))
        activity.click("Write test heart rate")
        val screen = activity.waitFor("Wrote 88 bpm")
        // Heart-rate read access alone is partial access, so the all-read line stays false.
        assertTrue("All read permissions: false\nHeart rate: true, sleep: false, steps: false" in screen)
        // The stub stamps each written record with the app's package as its origin, and the screen
        // prints that as its label and package.
        assertTrue(Regex("Latest heart rate: 88 bpm at \\S+ from Soltavel \\(com.soltavel.app\\)\nLatest sleep: none") in screen)
    }

    @Test
    fun opensTheWearableAndCheckoutUrlsMadeForThisUser() {
        val activity = settings()
        activity.click("Connect Oura")
        assertEquals("${backend.url}/oura/authorize?user=$USER_ID&member=$MEMBER_ID", activity.opened().dataString)
        activity.click("Upgrade")
        val checkout = activity.opened()
        assertEquals(Intent.ACTION_VIEW, checkout.action)
        assertEquals("${backend.url}/checkout?user=$USER_ID", checkout.dataString)
    }

    @Test
    fun functionErrorsShowTheirTextAndAnUnsupportedProviderSendsNothing() {
        var answer = 503 to "Checkout is down"
        var requests = 0
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests++
            val body = answer.second.toByteArray()
            // A length of -1 sends no body, which is what the empty 502 answer needs.
            exchange.sendResponseHeaders(answer.first, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val activity = settings()
        // Set only after the screen has loaded, so the clicks and calls that follow are the ones
        // that reach the local server.
        System.setProperty("functions.url", "http://127.0.0.1:${server.address.port}")
        try {
            activity.click("Upgrade")
            activity.waitFor("Checkout is down")

            answer = 502 to ""
            // An error with an empty body gives a fixed message instead.
            assertEquals("Checkout request failed", assertThrows(IllegalStateException::class.java) { fetchStripeCheckoutUrl("token") }.message)
            answer = 200 to """{"url":""}"""
            val member = MonitoredMember(MEMBER_ID, USER_ID, "Grandma Rosa")
            // A 200 answer whose url is empty still counts as an error.
            assertEquals("Connect URL missing", assertThrows(IllegalStateException::class.java) { fetchWearableConnectUrl("oura", "token", member) }.message)
            val sent = requests
            assertThrows(IllegalArgumentException::class.java) { fetchWearableConnectUrl("fitbit", "token", member) }
            // An unsupported provider is rejected before any request reaches the server.
            assertEquals(sent, requests)
        } finally {
            System.setProperty("functions.url", backend.url)
            server.stop(0)
        }
    }
}
