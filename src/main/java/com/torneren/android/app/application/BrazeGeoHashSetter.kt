package com.torneren.android.app.application

import android.location.Location
import ch.hsr.geohash.GeoHash
import com.braze.Braze

/** Sets the geohash of the user's location as a custom attribute of the Braze user. */
class BrazeGeoHashSetter(private val braze: Braze) {
    fun setBrazeUserGeoHash(location: Location?) {
        location ?: return
        val geoHash = GeoHash.geoHashStringWithCharacterPrecision(location.latitude, location.longitude, PRECISION)
        braze.currentUser?.setCustomUserAttribute(GEOHASH_ATTRIBUTE, geoHash)
    }

    companion object {
        const val GEOHASH_ATTRIBUTE = "geohash"
        private const val PRECISION = 5
    }
}
