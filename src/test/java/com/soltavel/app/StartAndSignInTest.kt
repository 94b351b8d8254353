/*
 * Checks start-up and sign-in. With no session, the launcher opens MainActivity on the form. A
 * rejected password shows the backend's message while the form stays, and a correct one opens Home
 * and keeps the session for later launches. Settings and Home replace each other's views.
 */
package com.soltavel.app

import android.content.Intent
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {
    @Test
    fun startsSignedOutOnTheSignInForm() {
        signedOut()
        val context = RuntimeEnvironment.getApplication()
        // The manifest's launcher entry must resolve to MainActivity.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER))

        val screen = launch().waitFor("Sign in")
        assertFalse("Watching" in screen)
    }

    @Test
    fun signsInShowsTheBackendsErrorAndKeepsTheSession() {
        signedOut()
        val activity = launch()
        activity.waitFor("Sign in")
        activity.type("Email", EMAIL)
        activity.type("Password", "wrong")
        activity.click("Sign in")
        // The form is still shown next to the error.
        assertTrue("Sign in" in activity.waitFor("Invalid login credentials"))

        activity.type("Password", PASSWORD)
        activity.click("Sign in")
        activity.waitFor("Watching Grandma Rosa")
        // The session is stored, not only held in memory, so the next launch can load it.
        val saved = runBlocking { SupabaseManager.client.auth.sessionManager.loadSession() }
        assertEquals(EMAIL, saved!!.user!!.email)

        // A fresh activity goes straight to Home without showing the form.
        assertFalse("Sign in" in launch().waitFor("Watching Grandma Rosa"))
    }

    @Test
    fun switchesBetweenHomeAndSettings() {
        signedIn()
        val activity = launch()
        activity.waitFor("Watching Grandma Rosa")
        activity.click("Settings")
        assertFalse("Watching" in activity.waitFor("Health Connect: "))
        activity.click("Home")
        assertFalse("Health Connect: " in activity.waitFor("Watching Grandma Rosa"))
    }
}
