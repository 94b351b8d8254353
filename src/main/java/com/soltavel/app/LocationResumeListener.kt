/*
 * Bridges a one-shot location callback to a suspended coroutine: the first update unregisters the
 * listener and resumes the waiting continuation with that location.
 */
package com.soltavel.app

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class LocationResumeListener(
    private val locationManager: LocationManager,
    private val continuation: CancellableContinuation<Location>
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        locationManager.removeUpdates(this)
        // Skipped if already cancelled.
        if (continuation.isActive) {
            continuation.resume(location)
        }
    }
}
