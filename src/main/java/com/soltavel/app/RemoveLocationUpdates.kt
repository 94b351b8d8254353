package com.soltavel.app

import android.location.LocationManager

// Stops location updates once the waiting coroutine is cancelled.
internal class RemoveLocationUpdates(
    private val locationManager: LocationManager,
    private val listener: LocationResumeListener
) : (Throwable?) -> Unit {
    /**
     * The cause is ignored, so the listener is removed whatever the outcome.
     */
    override fun invoke(cause: Throwable?) {
        locationManager.removeUpdates(listener)
    }
}
