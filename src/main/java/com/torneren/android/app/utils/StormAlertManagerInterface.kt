/*
 * Suspending contract for storm-alert registration, bound in Koin; each call reports success as a
 * Boolean.
 */
package com.torneren.android.app.utils

import android.location.Location

interface StormAlertManagerInterface {
    suspend fun updateStormAlertRegistrationIfNeeded(location: Location): Boolean
    suspend fun registerForStormApproaching(needFreshLocation: Boolean): Boolean
    suspend fun unregisterForStormApproaching(): Boolean
}
