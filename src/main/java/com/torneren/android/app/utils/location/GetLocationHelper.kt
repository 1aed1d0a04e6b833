/*
 * Suspends for a GPS location: the last fix the system kept when needFreshLocation is false,
 * otherwise a new fix that is requested and awaited; either path can give null.
 */
package com.torneren.android.app.utils.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** The device location from the GPS provider, or null when it has no fix. */
class GetLocationHelper(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    suspend fun getLocation(needFreshLocation: Boolean): Location? {
        if (!needFreshLocation) return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        return suspendCancellableCoroutine { continuation ->
            locationManager.getCurrentLocation(LocationManager.GPS_PROVIDER, null, Runnable::run) {
                continuation.resume(it)
            }
        }
    }
}
