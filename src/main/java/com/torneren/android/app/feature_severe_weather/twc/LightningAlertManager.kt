/*
 * Keeps this device's lightning-alert registration in step with where it is. A location update
 * reads the coordinates saved after the last successful registration and re-registers only when
 * the current position is far enough away. Registration builds a request from the Braze push
 * token, the Firebase installation ID, the lightning alert settings in the app config and a
 * location. If any of these is missing, the call returns false before the service is called. On
 * success the registered coordinates go into the severe weather store, where the next distance
 * check reads them back. Unregistration sends only the token and installation ID.
 */
package com.torneren.android.app.feature_severe_weather.twc

import android.location.Location
import com.braze.Braze
import com.google.firebase.installations.FirebaseInstallations
import com.hearst.android.hub.androidutils.miscellaneous.LOG_TAG as HUB_LOG_TAG
import com.hearst.android.hub.twcapi.TwcService
import com.hearst.android.hub.twcapi.data.entity.LightningPushSettings
import com.hearst.android.hub.twcapi.data.entity.LightningRequestBody
import com.hearst.android.hub.twcapi.data.entity.Loc
import com.hearst.android.hub.twcapi.data.entity.UnregisterLightningPushSettings
import com.hearst.android.hub.twcapi.data.entity.UnregisterLightningRequestBody
import com.torneren.android.app.application.DistanceCalculator
import com.torneren.android.app.application.SevereWeatherStore
import com.torneren.android.app.application.appconfig.AppConfigManager
import com.torneren.android.app.utils.LightningAlertManagerInterface
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.location.GetLocationHelper
import kotlinx.coroutines.tasks.await
import timber.log.Timber

class LightningAlertManager(
    private val siteCode: String,
    private val braze: Braze,
    private val twcService: TwcService,
    private val severeWeatherStore: SevereWeatherStore,
    private val appConfigManager: AppConfigManager,
    private val getLocationHelper: GetLocationHelper
) : LightningAlertManagerInterface {

    private fun getRegisteredPushToken(): String? {
        return braze.registeredPushToken
    }

    /**
     * The saved coordinates are stored as strings and turned into doubles here. The incoming
     * location is used only for the distance check: re-registration passes false, so the
     * coordinates actually sent come from the location helper. Returns true when no update is
     * needed, otherwise the registration result.
     */
    override suspend fun updateLightningAlertRegistrationIfNeeded(location: Location): Boolean {
        Timber.tag(LOG_TAG).d("Handling lightning alert update for location: $location")
        val latitude =
            severeWeatherStore.getSavedLightningNearbyLatitude().toDouble()
        val longitude =
            severeWeatherStore.getSavedLightningNearbyLongitude().toDouble()
        return if (shouldUpdateLocation(latitude, longitude, location)) {
            Timber.tag(LOG_TAG).d("Location update required for lightning alert.")
            registerForNearbyLightning(false)
        } else {
            Timber.tag(LOG_TAG).d("No location update required for lightning alert.")
            true
        }
    }

    override suspend fun registerForNearbyLightning(needFreshLocation: Boolean): Boolean {
        Timber.tag(LOG_TAG).d("Registering for lightning alert. Fresh location required: $needFreshLocation")

        // A null body means the token, installation ID, config or location was missing, so the
        // call ends with false and no request is sent.
        val requestBody = createLightningRequestBody(needFreshLocation) ?: run {
            Timber.tag(LOG_TAG).w("Failed to create lightning request body.")
            return false
        }

        val isSuccess = twcService.registerForNearbyLightning(requestBody)

        // The coordinates read below are the ones the body was built with.
        // getLightningPushSettings puts exactly one Loc into the one settings entry, so index 0
        // exists in both lists.
        if (isSuccess) {
            val loc = requestBody.pushSettings[0].locs[0]
            Timber.tag(LOG_TAG).d("Successfully registered for lightning alert at location (${loc.lat}, ${loc.lng}).")

            // Only a successful registration moves the saved reference point. After a failure the
            // old coordinates stay, and the next update measures distance from them again.
            severeWeatherStore.setSavedLightningNearbyLatitude(loc.lat.toString())
            severeWeatherStore.setSavedLightningNearbyLongitude(loc.lng.toString())
        } else {
            Timber.tag(LOG_TAG).w("Failed to register for lightning alert.")
        }

        return isSuccess
    }

    override suspend fun unregisterForNearbyLightning(): Boolean {
        Timber.tag(LOG_TAG).d("Unregistering from lightning alert.")

        // Nothing saved locally is cleared on unregistering. The stored coordinates stay as they
        // were whether or not the call succeeds.
        val unregisterRequestBody = createUnregisterLightningRequestBody() ?: run {
            Timber.tag(LOG_TAG).w("Failed to create unregister request body.")
            return false
        }

        val isSuccess =
            twcService.unregisterForNearbyLightning(unregisterRequestBody)

        if (isSuccess) {
            Timber.tag(LOG_TAG).d("Successfully unregistered from lightning alert.")
        } else {
            Timber.tag(LOG_TAG).w("Failed to unregister from lightning alert.")
        }

        return isSuccess
    }

    private fun shouldUpdateLocation(
        savedLatitude: Double,
        savedLongitude: Double,
        currentLocation: Location
    ): Boolean {
        // For example, a current position 1000 m from the saved point gives 1000 > 800, which
        // triggers re-registration. A distance of exactly 800 m does not.
        val distanceBetweenLocationInMeter = DistanceCalculator.meterDistanceBetweenPoints(
            savedLatitude,
            savedLongitude,
            currentLocation.latitude,
            currentLocation.longitude
        )
        Timber.tag(LOG_TAG).d("Calculated distance for location update: $distanceBetweenLocationInMeter meters.")

        // Re-register only after moving more than 800 meters from the saved location.
        return distanceBetweenLocationInMeter > 800
    }

    /**
     * All three values are fetched before any check, so the installation ID and location are
     * requested even when the push token is already null. The checks run in order, and only the
     * first missing value is logged.
     */
    private suspend fun createLightningRequestBody(needFreshLocation: Boolean): LightningRequestBody? {
        val pushToken = getRegisteredPushToken()
        val firebaseId = getFirebaseId()
        val lightningPushSettings = getLightningPushSettings(needFreshLocation)

        return when {
            pushToken == null -> {
                Timber.tag(LOG_TAG).w("Failed to create LightningRequestBody: Push token is null.")
                null
            }

            firebaseId == null -> {
                Timber.tag(LOG_TAG).w("Failed to create LightningRequestBody: Device ID is null.")
                null
            }

            lightningPushSettings == null -> {
                Timber.tag(LOG_TAG).w("Failed to create LightningRequestBody: Lightning push settings are null.")
                null
            }

            else -> {
                LightningRequestBody(
                    siteCode,
                    firebaseId,
                    pushToken,
                    pushSettings = arrayListOf(lightningPushSettings)
                )
            }
        }
    }

    /**
     * Returns null when the app config, its lightning alert entry, the max range, the sub types or
     * the location is absent. The config and the location are awaited on every call.
     */
    private suspend fun getLightningPushSettings(needFreshLocation: Boolean): LightningPushSettings? {
        val appConfig = appConfigManager.getAppConfig()
        val lightningAlert =
            appConfig?.alerts_ibm_config?.getLightningAlert()
        val maxRange = lightningAlert?.getMaxRange()
        val subTypes = lightningAlert?.getSubTypes()
        val loc = getLocObject(needFreshLocation)

        return if (maxRange == null || subTypes == null || loc == null) {
            null
        } else {
            LightningPushSettings(
                3,
                maxRange,
                subTypes,
                arrayListOf(loc)
            )
        }
    }

    /**
     * Needs no location or config, so this body can be built even when registration would fail for
     * lack of a location.
     */
    private suspend fun createUnregisterLightningRequestBody(): UnregisterLightningRequestBody? {
        val tokenId = getRegisteredPushToken()
        val deviceId = getFirebaseId()
        return if (tokenId == null || deviceId == null) {
            Timber.tag(LOG_TAG).w("Failed to create UnregisterLightningRequestBody: Missing push token or device ID.")
            null
        } else UnregisterLightningRequestBody(
            siteCode,
            deviceId,
            tokenId,
            pushSettings = arrayListOf(
                getUnregisterLightningPushSettings()
            )
        )
    }

    private fun getUnregisterLightningPushSettings(): UnregisterLightningPushSettings {
        return UnregisterLightningPushSettings(3)
    }

    /**
     * Any exception from the installation-ID task is logged and becomes null. Callers therefore
     * see a missing request body rather than a thrown error.
     */
    private suspend fun getFirebaseId(): String? {
        return try {
            FirebaseInstallations.getInstance().id.await()
        } catch (e: Exception) {
            Timber.tag(HUB_LOG_TAG).e(e, "Could not retrieve Firebase installation ID.")
            null
        }
    }

    /**
     * Every registration uses the same fixed id and label for its single location. A null location
     * becomes a null Loc, which makes the push settings null and aborts registration.
     */
    private suspend fun getLocObject(needFreshLocation: Boolean): Loc? {
        return getLocation(needFreshLocation)?.let { location ->
            Loc(
                "0001",
                location.latitude,
                location.longitude,
                "Current Location"
            )
        }
    }

    /**
     * needFreshLocation is passed through unchanged; the helper decides what a fresh location
     * means.
     */
    private suspend fun getLocation(needFreshLocation: Boolean): Location? {
        return getLocationHelper.getLocation(needFreshLocation)
    }

}
