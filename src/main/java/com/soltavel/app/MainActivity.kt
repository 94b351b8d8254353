/*
 * Runs the app as one activity whose views are built in code: a sign-in form, a Home screen with
 * the signed-in user's monitored member and that member's alerts, and a Settings screen showing
 * Health Connect state and outside links. Every backend or Health Connect call runs as a coroutine
 * in one main scope, so any failure ends up on the shared status line. Each screen change goes
 * through show, which records the screen, clears status and rebuilds content once its data has
 * loaded. Home has to load before Settings can offer the wearable link, because Home is where the
 * member is read.
 */
package com.soltavel.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.location.LocationManager
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import io.github.jan.supabase.postgrest.postgrest
import java.time.Instant
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class MainActivity : Activity() {
    private lateinit var healthConnectManager: HealthConnectManager
    private lateinit var status: TextView
    private lateinit var content: LinearLayout

    /** A failed action shows the first line of its error's text above the screen. */
    private val scope = MainScope() + CoroutineExceptionHandler { _, error -> status.text = error.message?.lines()?.first() }
    private val auth get() = SupabaseManager.client.auth
    private val postgrest get() = SupabaseManager.client.postgrest
    private var screen = AppScreen.Home
    /**
     * Only showHome sets this, and it is null when the user owns no member. Settings reads it to
     * decide whether to offer the Oura link, so opening Settings before Home has loaded leaves
     * that button out.
     */
    private var member: MonitoredMember? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        healthConnectManager = HealthConnectManager(this)
        status = TextView(this)
        content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(status)
        root.addView(content)
        setContentView(ScrollView(this).apply { addView(root) })
        scope.launch {
            // Waits until the client has loaded any saved session. Without the wait,
            // currentUserOrNull could be null for a user who is signed in, and the form would show
            // by mistake.
            auth.awaitInitialization()
            val user = auth.currentUserOrNull()
            if (user == null) showSignIn() else onSignedIn(user.id)
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The permission and the answer are ignored; the current screen is simply rebuilt. After
        // granting location the user must press Help again, and Settings reads the Health Connect
        // grants afresh.
        show(screen)
    }

    private fun showSignIn() {
        content.removeAllViews()
        val email = EditText(this).apply { hint = "Email" }
        val password = EditText(this).apply {
            hint = "Password"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        content.addView(email)
        content.addView(password)
        addButton("Sign in") {
            scope.launch {
                auth.signInWith(Email) {
                    this.email = email.text.toString()
                    this.password = password.text.toString()
                }
                onSignedIn(auth.currentUserOrNull()!!.id)
            }
        }
    }

    private fun onSignedIn(userId: String) {
        // Firebase delivers the token asynchronously. Saving it inside the scope sends any failure
        // to status, and Home is drawn without waiting for the save.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token -> scope.launch { saveFcmToken(userId, token) } }
        show(AppScreen.Home)
    }

    private fun show(screen: AppScreen) {
        this.screen = screen
        // Status is cleared synchronously, before the redraw coroutine starts. A caller that wants
        // to show a message must set status after calling show, as the test-heart-rate button
        // does.
        status.text = ""
        scope.launch {
            when (screen) {
                AppScreen.Home -> showHome()
                AppScreen.Settings -> showSettings()
            }
        }
    }

    private suspend fun showHome() {
        val userId = auth.currentUserOrNull()!!.id
        val member = postgrest["monitored_members"]
            .select { filter { eq("owner_user_id", userId) }; limit(1) }
            .decodeList<MonitoredMember>().firstOrNull()
        this.member = member
        // No alert query is made when there is no member. Alerts are ordered by creation time,
        // newest first, and HomeTest expects alerts without a creation date to come last.
        val alerts = if (member == null) emptyList() else postgrest["alerts"]
            .select { filter { eq("monitored_member_id", member.id) } }
            .decodeList<Alert>().sortedWith(CreatedAtDescendingComparator())
        content.removeAllViews()
        addButton("Settings") { show(AppScreen.Settings) }
        addText(member?.let { "Watching ${it.displayName}" } ?: "No monitored member")
        if (member != null) addButton("Sync heart rate") { scope.launch { status.text = syncHeartRate(member) } }
        for (alert in alerts) {
            addText("${alert.title}\n${alert.body}\nStatus: ${alert.status}, response: ${alert.responseStatus}" +
                alert.responseNote?.let { "\n$it" }.orEmpty())
            addButton("Help") { help(alert) }
        }
    }

    private suspend fun syncHeartRate(member: MonitoredMember): String {
        // A null result means no heart-rate sample in the last 24 hours. Otherwise inserted tells
        // a new row from one already stored, so two presses show "Synced 75 bpm" and then "Already
        // synced: 75 bpm".
        val result = healthConnectManager.syncLatestHeartRate(member.id) ?: return "No heart rate in the last 24 hours"
        val bpm = result.sample.beatsPerMinute
        return if (result.inserted) "Synced $bpm bpm" else "Already synced: $bpm bpm"
    }

    private fun help(alert: Alert) {
        // Without fine location nothing is sent: this press only makes the request (code 1) and
        // ends. The result callback just redraws Home, so the user has to press Help a second
        // time.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            return
        }
        scope.launch {
            val location = loadHelpLocationSnapshot()
            // Only this alert's row is updated. respondedAt is Instant.toString's ISO-8601 text,
            // and the link is built from the fix: latitude 48.85 and longitude 2.35 give
            // ?q=48.85,2.35.
            postgrest["alerts"].update(
                AlertHelpUpdate(
                    responseStatus = "helping",
                    respondedAt = Instant.now().toString(),
                    responseNote = "On my way, I am at ${location.mapsUrl}",
                    responseLocationLat = location.latitude,
                    responseLocationLng = location.longitude,
                    responseLocationUrl = location.mapsUrl
                )
            ) { filter { eq("id", alert.id) } }
            show(AppScreen.Home)
        }
    }

    /** One fix from the GPS provider; the updates are removed once it arrives or the wait is cancelled. */
    suspend fun getHelpLocationSnapshot(): HelpLocation {
        val locationManager = getSystemService(LocationManager::class.java)!!
        val location = suspendCancellableCoroutine { continuation ->
            val listener = LocationResumeListener(locationManager, continuation)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper())
            continuation.invokeOnCancellation(RemoveLocationUpdates(locationManager, listener))
        }
        val coordinates = "${location.latitude},${location.longitude}"
        return HelpLocation(location.latitude, location.longitude, "https://maps.google.com/?q=$coordinates")
    }

    suspend fun saveToken(userId: String, token: String) {
        // The upsert is keyed on push_token, so each device token keeps one row. A later start
        // with the same token updates the user, device name and last_seen instead of adding a row.
        postgrest["device_push_tokens"].upsert(
            DevicePushToken(
                user_id = userId,
                platform = "android",
                push_token = token,
                device_name = Build.MODEL,
                last_seen = Instant.now().toString()
            ),
            onConflict = "push_token"
        )
    }

    private suspend fun showSettings() {
        val snapshot = healthConnectManager.readDebugSnapshot()
        content.removeAllViews()
        addButton("Home") { show(AppScreen.Home) }
        // Inside with, names resolve on the snapshot first. So status here is the snapshot's
        // availability text, not the activity's status view.
        with(snapshot) {
            addText("Health Connect: $status")
            addText("Installed: $installed\nAll read permissions: $allReadPermissionsGranted\n" +
                "Heart rate: $heartRatePermissionGranted, sleep: $sleepPermissionGranted, steps: $stepsPermissionGranted")
            addText("Latest heart rate: " + (latestHeartRate?.run { "$beatsPerMinute bpm at $sampledAt from ${source(sourceAppLabel, sourcePackageName)}" } ?: "none"))
            addText("Latest sleep: " + (latestSleep?.run { "$startTime to $endTime from ${source(sourceAppLabel, sourcePackageName)}" } ?: "none"))
            addText("Latest steps: " + (latestActivity?.run { "$steps steps to $endTime from ${source(sourceAppLabel, sourcePackageName)}" } ?: "none"))
        }
        addButton("Grant Health Connect access") {
            requestPermissions((healthConnectManager.readPermissions + healthConnectManager.writePermissions).toTypedArray(), 2)
        }
        addButton("Open Health Connect settings") { startActivity(healthConnectManager.settingsIntent()) }
        addButton("Write test heart rate") {
            scope.launch {
                val sample = healthConnectManager.writeTestHeartRate()
                // The redraw comes first because show clears status. The message set next
                // survives, since showSettings never writes status. A null sample means the write
                // permission is missing.
                show(AppScreen.Settings)
                status.text = sample?.let { "Wrote ${it.beatsPerMinute} bpm at ${it.sampledAt}" } ?: "Health Connect write permission is missing"
            }
        }
        member?.let { member -> addButton("Connect Oura") { openUrl { fetchWearableConnectUrl("oura", accessToken(), member) } } }
        addButton("Upgrade") { openUrl { fetchStripeCheckoutUrl(accessToken()) } }
    }

    private fun source(label: String?, packageName: String?) = "$label ($packageName)"

    /**
     * Throws when there is no session. It is only called inside openUrl's fetch, so the failure
     * reaches the scope handler and appears on status.
     */
    private fun accessToken() = auth.currentSessionOrNull()!!.accessToken

    private fun openUrl(fetch: () -> String) {
        scope.launch {
            // The fetch blocks on a network call, so it runs on the IO dispatcher. If it throws,
            // for example with a function's error text, the scope handler shows the message and no
            // activity starts.
            val url = withContext(Dispatchers.IO) { fetch() }
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    private fun addText(text: String) = content.addView(TextView(this).apply { this.text = text })

    private fun addButton(label: String, onClick: () -> Unit) =
        content.addView(Button(this).apply { text = label; setOnClickListener { onClick() } })
}
