/*
 * The contract the tests inject for the Braze follow-me helper; each method reports success as a
 * Boolean.
 */
package com.torneren.android.app.utils

import android.location.Location

interface BrazeFollowMeManager {
    fun sendUserGeoHashToBraze(location: Location?): Boolean
    fun updateBrazeCurrentZip(currentLocationZip: String): Boolean
    fun executeFollowMeWeather(zip: String): Boolean
}
