/*
 * Keeps this device's storm-approaching push registration with the TWC service in step with where
 * the device is. updateStormAlertRegistrationIfNeeded compares a location with the coordinates
 * last registered, which are kept in SevereWeatherStore, and re-registers only when the device has
 * moved past a distance threshold. registerForStormApproaching builds a request from the Braze
 * push token, the Firebase installation ID, the storm settings in the app config and a location
 * from GetLocationHelper. It sends the request, and on success writes the coordinates back to the
 * store. If any input is missing, the request builders return null and the public methods return
 * false without calling the service.
 */
package com.torneren.android.app.feature_severe_weather.twc

import android.location.Location
import com.braze.Braze
import com.google.firebase.installations.FirebaseInstallations
import com.hearst.android.hub.androidutils.miscellaneous.LOG_TAG as HUB_LOG_TAG
import com.hearst.android.hub.twcapi.TwcService
import com.hearst.android.hub.twcapi.data.entity.Loc
import com.hearst.android.hub.twcapi.data.entity.StormPushSettings
import com.hearst.android.hub.twcapi.data.entity.StormRequestBody
import com.hearst.android.hub.twcapi.data.entity.UnregisterStormPushSettings
import com.hearst.android.hub.twcapi.data.entity.UnregisterStormRequestBody
import com.hearst.magnumapi.network.model.config.AppConfig
import com.torneren.android.app.application.DistanceCalculator
import com.torneren.android.app.application.SevereWeatherStore
import com.torneren.android.app.application.appconfig.AppConfigManager
import com.torneren.android.app.utils.StormAlertManagerInterface
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.location.GetLocationHelper
import kotlinx.coroutines.tasks.await
import timber.log.Timber

class StormAlertManager(
    private val siteCode: String,
    private val braze: Braze,
    private val twcService: TwcService,
    private val severeWeatherStore: SevereWeatherStore,
    private val appConfigManager: AppConfigManager,
    private val getLocationHelper: GetLocationHelper,
) : StormAlertManagerInterface {
    /**
     * Read from Braze on every access, so a token that is not yet registered shows up as null and
     * makes both request builders fail.
     */
    private val registeredPushToken get() = braze.registeredPushToken
    /**
     * A new settings object on each access, carrying only the context code that is also used when
     * registering.
     */
    private val unregisterStormPushSettings get() = UnregisterStormPushSettings(TWC_CONTEXT_CODE)


    override suspend fun updateStormAlertRegistrationIfNeeded(location: Location): Boolean {
        Timber.tag(LOG_TAG).d("Handling storm alert update for location: $location")
        // The stored coordinates are kept as strings and are parsed here, so the distance is
        // measured from the last point that registered successfully.
        if (shouldUpdateLocation(
                severeWeatherStore.savedStormApproachingLatitude.toDouble(),
                severeWeatherStore.savedStormApproachingLongitude.toDouble(),
                location
            )
        ) {
            Timber.tag(LOG_TAG).d("Location update required for storm alert.")
            // The passed location only decides whether to re-register; the coordinates that are
            // sent come from GetLocationHelper, asked here for a non-fresh fix.
            return registerForStormApproaching(needFreshLocation = false)
        }

        Timber.tag(LOG_TAG).d("No location update required for storm alert.")
        // Returning true when no move is needed means callers treat "already up to date" the same
        // as a successful registration.
        return true
    }

    override suspend fun registerForStormApproaching(needFreshLocation: Boolean): Boolean {
        Timber.tag(LOG_TAG).d("Registering for storm alert. Fresh location required: $needFreshLocation")
        // A missing token, device ID, config value or location ends the call here, before any
        // network request.
        val body = createStormRequestBody(needFreshLocation)
            ?: return false.also { Timber.tag(LOG_TAG).w("Failed to create storm request body.") }

        val success = twcService.registerForStormApproaching(body)

        if (success) {
            // Indexing at zero is safe because createStormRequestBody always builds exactly one
            // push setting holding exactly one Loc.
            val loc = body.pushSettings[0].locs[0]
            Timber.tag(LOG_TAG).d("Successfully registered for storm alert at location (${loc.lat}, ${loc.lng}).")

            // The coordinates are saved only after the service accepts them. After a failure the
            // old point stays stored, so the next distance check still sees the move and tries
            // again.
            severeWeatherStore.apply {
                savedStormApproachingLatitude = loc.lat.toString()
                savedStormApproachingLongitude = loc.lng.toString()
            }
        } else {
            Timber.tag(LOG_TAG).w("Failed to register for storm alert.")
        }

        return success
    }

    override suspend fun unregisterForStormApproaching(): Boolean {
        Timber.tag(LOG_TAG).d("Unregistering from storm alert.")
        val body = createUnregisterStormRequestBody()
            ?: return false.also { Timber.tag(LOG_TAG).w("Failed to create unregister request body.") }

        val success = twcService.unregisterForStormApproaching(body)

        if (success) {
            Timber.tag(LOG_TAG).d("Successfully unregistered from storm alert.")
        } else {
            Timber.tag(LOG_TAG).w("Failed to unregister from storm alert.")
        }

        return success
    }

    /**
     * Checks if the storm alert location needs to be updated based on the distance
     * between the last registered location and the current location.
     */
    private fun shouldUpdateLocation(
        savedLatitude: Double,
        savedLongitude: Double,
        currentLocation: Location
    ): Boolean {
        // For example, a move of 1,000 m exceeds the 800 m threshold and triggers registration,
        // while a move of exactly 800 m does not, because the comparison is strict.
        val distanceMeters = DistanceCalculator.meterDistanceBetweenPoints(
            savedLatitude, savedLongitude, currentLocation.latitude, currentLocation.longitude
        )
        Timber.tag(LOG_TAG).d("Calculated distance for location update: $distanceMeters meters.")
        // Consider a location update if it's more than a certain threshold (e.g., 800 meters).
        return distanceMeters > UPDATE_DISTANCE_IN_METERS
    }

    /**
     * Creates the request body for registering for storm approaching
     */
    private suspend fun createStormRequestBody(needFreshLocation: Boolean): StormRequestBody? {
        // All three inputs are fetched before any check, so the Firebase ID and location lookups
        // still run when the token is null. The order of the when branches decides which single
        // warning is logged.
        val token = registeredPushToken
        val deviceId = getFirebaseId()
        val pushSettings = getStormPushSettings(needFreshLocation)

        return when {
            token == null -> {
                Timber.tag(LOG_TAG).w("Failed to create StormRequestBody: Push token is null.")
                null
            }
            deviceId == null -> {
                Timber.tag(LOG_TAG).w("Failed to create StormRequestBody: Device ID is null.")
                null
            }
            pushSettings == null -> {
                Timber.tag(LOG_TAG).w("Failed to create StormRequestBody: Storm push settings are null.")
                null
            }
            else -> StormRequestBody(
                siteCode = siteCode,
                deviceId = deviceId,
                pushToken = token,
                pushSettings = arrayListOf(pushSettings)
            )
        }
    }

    /**
     * Creates the push settings for storm alerts
     */
    private suspend fun getStormPushSettings(needFreshLocation: Boolean): StormPushSettings? {
        // Frequency and maxStartTime both come from the storm alert section of the app config. A
        // missing config, section or field, or no location, yields null.
        val config: AppConfig? = appConfigManager.appConfig
        val stormAlertConfig = config?.alerts_ibm_config?.stormAlert
        val freq: Int? = stormAlertConfig?.freq
        val maxStartTime: Int? = stormAlertConfig?.maxStartTime
        val loc: Loc? = getLocObject(needFreshLocation)

        return if (freq != null && maxStartTime != null && loc != null) {
            StormPushSettings(TWC_CONTEXT_CODE, freq, maxStartTime, arrayListOf(loc))
        } else {
            null
        }
    }

    /**
     * Creates the request body for unregistering from storm approaching
     */
    private suspend fun createUnregisterStormRequestBody(): UnregisterStormRequestBody? {
        val token = registeredPushToken
        val deviceId = getFirebaseId()

        return if (token != null && deviceId != null) {
            UnregisterStormRequestBody(
                siteCode = siteCode,
                deviceId = deviceId,
                pushToken = token,
                pushSettings = arrayListOf(unregisterStormPushSettings)
            )
        } else {
            Timber.tag(LOG_TAG).w("Failed to create UnregisterStormRequestBody: Missing push token or device ID.")
            null
        }
    }

    /**
     * Gets the Firebase installation ID
     */
    private suspend fun getFirebaseId(): String? {
        return try {
            // await suspends until the Firebase Task completes. Any failure is logged under the
            // hub tag and turned into null, so callers see it as a missing device ID rather than
            // an exception.
            FirebaseInstallations.getInstance().id.await()
        } catch (e: Exception) {
            Timber.tag(HUB_LOG_TAG).e(e, "Could not retrieve Firebase installation ID.")
            null
        }
    }

    /**
     * Creates a Loc object for the current location
     */
    private suspend fun getLocObject(needFreshLocation: Boolean): Loc? {
        // The location is wrapped with a fixed ID and description, so each registration always
        // describes one current-location entry.
        return getLocation(needFreshLocation)?.let { location ->
            Loc(
                locId = STORM_ALERT_LOCATION_ID,
                lat = location.latitude,
                lng = location.longitude,
                desc = STORM_ALERT_LOCATION_DESC
            )
        }
    }

    /**
     * Gets the device location
     */
    private suspend fun getLocation(needFreshLocation: Boolean): Location? {
        return getLocationHelper.getLocation(needFreshLocation)
    }

    /**
     * TWC_CONTEXT_CODE is shared by the register and unregister settings.
     * UPDATE_DISTANCE_IN_METERS is the strict lower bound, in meters, for re-registering.
     */
    companion object {
        private const val TWC_CONTEXT_CODE = 8
        private const val STORM_ALERT_LOCATION_ID = "0001"
        private const val STORM_ALERT_LOCATION_DESC = "Current Location"
        private const val UPDATE_DISTANCE_IN_METERS = 800.0
    }
}
