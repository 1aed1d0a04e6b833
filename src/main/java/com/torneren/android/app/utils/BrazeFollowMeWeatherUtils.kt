/*
 * Passes follow-me weather location updates on to the zip tracker, the geohash setter and the
 * analytics component. Each method returns true once its calls finish, so the result never signals
 * failure.
 */
package com.torneren.android.app.utils

import android.location.Location

import com.torneren.android.app.ads_analytics.BrazeAnalytics
import com.torneren.android.app.application.BrazeGeoHashSetter
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.location.IActiveZipTracker

import org.koin.core.component.KoinComponent

import timber.log.Timber

class BrazeFollowMeWeatherUtils(
    private val activeZipTracker: IActiveZipTracker,
    private val brazeGeoHashSetter: BrazeGeoHashSetter,
    private val brazeAnalytics: BrazeAnalytics,
) : BrazeFollowMeManager, KoinComponent {

    override fun sendUserGeoHashToBraze(location: Location?): Boolean {
        brazeGeoHashSetter.setBrazeUserGeoHash(location)
        return true
    }

    /**
     * The zip is stored in the tracker before the analytics call, which takes no argument.
     */
    override fun updateBrazeCurrentZip(currentLocationZip: String): Boolean {
        activeZipTracker.setUserCurrentLocationZip(currentLocationZip)
        brazeAnalytics.updateBrazeCurrentZip()
        return true
    }

    override fun executeFollowMeWeather(zip: String): Boolean {
        // Timber applies this tag only to the next log call on this thread.
        Timber.tag(LOG_TAG)
        Timber.d("Severe weather background: executeFollowMeWeather")
        // The same zip is set as both current and follow-me zip before the severe weather zips are
        // refreshed.
        activeZipTracker.setUserCurrentLocationZip(zip)
        activeZipTracker.setFollowMeZip(zip)
        brazeAnalytics.refreshUserSevereWeatherZips()
        return true
    }

}
