package com.soltavel.app

import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val EMAIL = "watcher@example.com"
const val PASSWORD = "family-safety"
const val USER_ID = "6f1c2a4e-0b7d-4c1e-9a53-2d8e7f4b1c01"
const val MEMBER_ID = "0c9e5b7a-3f21-4d8a-b6e4-1a2b3c4d5e01"

/** One backend stand-in for the run; the settings point at it before SupabaseManager first starts. */
val backend: BackendStandIn by lazy {
    BackendStandIn().also {
        System.setProperty("supabase.url", it.url)
        System.setProperty("functions.url", it.url)
    }
}

fun signedOut() {
    backend
    runBlocking { SupabaseManager.client.auth.clearSession() }
}

fun signedIn() {
    backend
    runBlocking {
        SupabaseManager.client.auth.signInWith(Email) {
            email = EMAIL
            password = PASSWORD
        }
    }
}

/**
 * setup takes the activity through create, start and resume, so its first load coroutine has
 * already been launched.
 */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Walks depth-first with each parent before its children, which gives screenText the on-screen
 * order of the single-column layouts.
 */
private fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** Each text on the screen, a button's as [label] and a field's after its hint. */
fun MainActivity.screenText(): String = views(window.decorView).filterIsInstance<TextView>().joinToString("\n") {
    when (it) {
        is Button -> "[${it.text}]"
        is EditText -> "${it.hint}: ${it.text}"
        else -> it.text
    }
}

/** Runs the main looper until the condition holds. */
fun waitUntil(what: () -> String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        // Fails with the message from what, which is built only once the 15-second deadline has
        // passed.
        check(System.currentTimeMillis() < end) { what() }
        // idle runs the work posted to the main looper, which lets Main-dispatcher coroutines
        // advance; the sleep gives network threads time between rounds.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun MainActivity.waitFor(text: String): String {
    waitUntil({ "\"$text\" never showed; the screen shows:\n${screenText()}" }) { text in screenText() }
    return screenText()
}

/** Health Connect's provider app installed, with these permissions granted. */
fun healthConnectInstalled(vararg permissions: String) {
    val application = RuntimeEnvironment.getApplication()
    // Installing the provider's package is what makes the stub report Health Connect as available.
    // When no permissions are passed, nothing is granted.
    shadowOf(application.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.apps.healthdata" })
    shadowOf(application).grantPermissions(*permissions)
}

fun MainActivity.click(label: String, index: Int = 0) {
    // index picks among buttons that share a label, such as the one Help button per alert.
    views(window.decorView).filterIsInstance<Button>().filter { it.text == label }[index].performClick()
}

fun MainActivity.type(hint: String, text: String) {
    // single fails unless exactly one field has this hint.
    views(window.decorView).filterIsInstance<EditText>().single { it.hint == hint }.setText(text)
}
