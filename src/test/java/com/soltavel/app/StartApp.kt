/*
 * Runs as a single Robolectric test so that the app can be tried by hand. Each step waits through
 * settled before printing, so the printed screen is the one left after loading, not a half-drawn
 * one.
 */
package com.soltavel.app

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: the backend stand-in on 127.0.0.1, then MainActivity under Robolectric,
 * printing what the screen shows. -Demail and -Dpassword fill the sign-in form; -Dclicks="Sign in,Settings"
 * presses those buttons in turn, printing the screen and what each opened. The stand-in starts with no
 * sessions, so each start begins signed out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        signedOut()
        println("Backend stand-in at ${backend.url}")
        val activity = launch()
        println(activity.settled())
        System.getProperty("email")?.let { activity.type("Email", it) }
        System.getProperty("password")?.let { activity.type("Password", it) }
        // Labels are trimmed and blank ones dropped, so an unset or empty clicks property presses
        // nothing. A label with no matching button fails the run.
        for (label in System.getProperty("clicks").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }) {
            activity.click(label)
            println("--- after pressing \"$label\" ---\n" + activity.settled())
            // nextStartedActivity takes the started intent off the queue, so each one is printed
            // only once.
            shadowOf(activity).nextStartedActivity?.let { println("opened: ${it.action} ${it.dataString.orEmpty()}") }
        }
    }

    /** Runs the main looper until the screen has stayed the same for a second. */
    private fun MainActivity.settled(): String {
        var shown = ""
        var since = System.currentTimeMillis()
        val end = since + 15_000
        // Stops after 15 seconds, or once the screen is non-blank and a second has passed since it
        // last changed. For example, text that changes at 300 ms and then holds returns at about
        // 1.3 s.
        while (System.currentTimeMillis() < end && (shown.isBlank() || System.currentTimeMillis() - since < 1_000)) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            // Any change restarts the one-second wait.
            if (screenText() != shown) {
                shown = screenText()
                since = System.currentTimeMillis()
            }
        }
        return "=== screen ===\n$shown"
    }
}
