/*
 * Mirrors the lightning test for storm alerts: the Koin storm manager sends to the recording
 * TwcService stub, saves to the real store and reads fixes from the shadow GPS, starting at 40.0,
 * -75.0.
 */
package com.torneren.android.app

import android.location.LocationManager.GPS_PROVIDER
import com.braze.Braze
import com.google.firebase.installations.FirebaseInstallations
import com.hearst.android.hub.twcapi.TwcService
import com.hearst.android.hub.twcapi.data.entity.StormRequestBody
import com.torneren.android.app.application.SevereWeatherStore
import com.torneren.android.app.feature_severe_weather.twc.StormAlertManager
import com.torneren.android.app.utils.StormAlertManagerInterface
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class StormAlertManagerTest : AppTest() {
    private val manager by lazy { inject<StormAlertManagerInterface>() }
    private val twcService by lazy { inject<TwcService>() }
    private val store by lazy { inject<SevereWeatherStore>() }

    /**
     * Fails unless exactly one registration is kept, so re-registering must replace the earlier
     * body.
     */
    private fun registeredLoc() = (twcService.registrations.values.single() as StormRequestBody).pushSettings[0].locs[0]

    private fun givePushToken() {
        inject<Braze>().registeredPushToken = "push-token"
    }

    @Before
    fun giveLocation() {
        gps.setLastKnownLocation(GPS_PROVIDER, location(40.0, -75.0))
    }

    @Test
    fun registerSendsTheBodyAndSavesThePoint() = runBlocking {
        givePushToken()
        // Only a fresh-location request picks up this simulated 41.0 fix; the last known one is
        // still 40.0.
        gps.simulateLocation(location(41.0, -74.0))
        assertTrue(manager.registerForStormApproaching(true))

        val body = twcService.registrations.values.single() as StormRequestBody
        assertEquals(app.getString(R.string.twc_site_code), body.siteCode)
        assertEquals(FirebaseInstallations.getInstance().id.await(), body.deviceId)
        assertEquals("push-token", body.pushToken)
        val settings = body.pushSettings.single()
        // Storm settings carry a frequency and a latest start time instead of lightning's range
        // and subtypes.
        assertEquals(30, settings.freq)
        assertEquals(120, settings.maxStartTime)
        assertEquals(41.0, settings.locs.single().lat, 0.0)
        // Kotlin reads the Java getter as a property; the saved text is the Double's form, "41.0".
        assertEquals("41.0", store.savedStormApproachingLatitude)
        assertEquals("-74.0", store.savedStormApproachingLongitude)
    }

    @Test
    fun updateReRegistersOnlyAfterAMoveOfMoreThan800Meters() = runBlocking {
        givePushToken()
        assertTrue(manager.registerForStormApproaching(false))

        // A move of 0.005 degrees north, about 555 m, stays under 800 m: update still answers
        // true, but the registered latitude stays 40.0.
        gps.setLastKnownLocation(GPS_PROVIDER, location(40.005, -75.0))
        assertTrue(manager.updateStormAlertRegistrationIfNeeded(location(40.005, -75.0)))
        assertEquals(40.0, registeredLoc().lat, 0.0)

        // 0.01 degrees, about 1110 m, passes 800 m, so the registration and the saved latitude
        // move to 40.01.
        gps.setLastKnownLocation(GPS_PROVIDER, location(40.01, -75.0))
        assertTrue(manager.updateStormAlertRegistrationIfNeeded(location(40.01, -75.0)))
        assertEquals(40.01, registeredLoc().lat, 0.0)
        assertEquals("40.01", store.savedStormApproachingLatitude)
    }

    @Test
    fun unregisterDropsTheRegistration() = runBlocking {
        givePushToken()
        assertTrue(manager.registerForStormApproaching(false))
        assertTrue(manager.unregisterForStormApproaching())
        assertTrue(twcService.registrations.isEmpty())
    }

    @Test
    fun noTokenSendsNothingAndAFailedSendKeepsTheSavedPoint() = runBlocking {
        // With no push token, register answers false, nothing is sent and the latitude still reads
        // the store's "0" default.
        assertFalse(manager.registerForStormApproaching(false))
        assertTrue(twcService.registrations.isEmpty())
        assertEquals("0", store.savedStormApproachingLatitude)

        givePushToken()
        assertTrue(manager.registerForStormApproaching(false))
        val failing = object : TwcService() {
            // Overrides only the storm registration of the open stub, so that it reports failure.
            override suspend fun registerForStormApproaching(body: StormRequestBody) = false
        }
        val failingManager = StormAlertManager(
            app.getString(R.string.twc_site_code), inject(), failing, store, inject(), inject()
        )
        gps.setLastKnownLocation(GPS_PROVIDER, location(41.0, -74.0))
        // A move of about 140 km must re-register, but the send fails, so update returns false and
        // the saved point stays at 40.0.
        assertFalse(failingManager.updateStormAlertRegistrationIfNeeded(location(41.0, -74.0)))
        assertEquals("40.0", store.savedStormApproachingLatitude)
    }
}
