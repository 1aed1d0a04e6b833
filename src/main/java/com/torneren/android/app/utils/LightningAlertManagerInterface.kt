/*
 * Suspending contract for lightning-alert registration, bound in Koin; in the tests,
 * needFreshLocation true registers a newly simulated fix.
 */
package com.torneren.android.app.utils

import android.location.Location

interface LightningAlertManagerInterface {
    suspend fun updateLightningAlertRegistrationIfNeeded(location: Location): Boolean
    suspend fun registerForNearbyLightning(needFreshLocation: Boolean): Boolean
    suspend fun unregisterForNearbyLightning(): Boolean
}
