/*
 * Pushes the zips kept by the tracker to the current Braze user, reading the tracker afresh on
 * each call; when there is no current Braze user, neither method sends anything.
 */
package com.torneren.android.app.ads_analytics

import com.braze.Braze
import com.torneren.android.app.utils.location.IActiveZipTracker

/** Sets the zips the IActiveZipTracker holds as custom attributes of the Braze user. */
class BrazeAnalytics(private val braze: Braze, private val activeZipTracker: IActiveZipTracker) {
    fun updateBrazeCurrentZip() {
        val zip = activeZipTracker.getUserCurrentLocationZip() ?: return
        braze.currentUser?.setCustomUserAttribute(CURRENT_ZIP_ATTRIBUTE, zip)
    }

    fun refreshUserSevereWeatherZips() {
        // Absent zips drop out and distinct merges equal ones, so a current and follow-me zip of
        // 10002 each send ["10002"], not two entries.
        val zips = listOfNotNull(activeZipTracker.getUserCurrentLocationZip(), activeZipTracker.getFollowMeZip())
        braze.currentUser?.setCustomAttributeArray(SEVERE_WEATHER_ZIPS_ATTRIBUTE, zips.distinct().toTypedArray())
    }

    companion object {
        const val CURRENT_ZIP_ATTRIBUTE = "current_zip"
        const val SEVERE_WEATHER_ZIPS_ATTRIBUTE = "severe_weather_zips"
    }
}
