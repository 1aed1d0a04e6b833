/*
 * Drives the Koin lightning manager against the TwcService stub, which records each registration,
 * and against the real store, with Robolectric's shadow GPS supplying fixes. Every test begins
 * with a last known fix at 40.0, -75.0.
 */
package com.torneren.android.app

import android.location.LocationManager.GPS_PROVIDER
import com.braze.Braze
import com.google.firebase.installations.FirebaseInstallations
import com.hearst.android.hub.twcapi.TwcService
import com.hearst.android.hub.twcapi.data.entity.LightningRequestBody
import com.torneren.android.app.application.SevereWeatherStore
import com.torneren.android.app.feature_severe_weather.twc.LightningAlertManager
import com.torneren.android.app.utils.LightningAlertManagerInterface
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class LightningAlertManagerTest : AppTest() {
    private val manager by lazy { inject<LightningAlertManagerInterface>() }
    private val twcService by lazy { inject<TwcService>() }
    private val store by lazy { inject<SevereWeatherStore>() }

    /**
     * single() fails when two registrations are kept, so each check here also shows that a new
     * registration replaced the old one under the same device id and context code.
     */
    private fun registeredLoc() = (twcService.registrations.values.single() as LightningRequestBody).pushSettings[0].locs[0]

    private fun givePushToken() {
        // A push token on Braze lets the manager register; the last test shows that registering
        // without one sends nothing.
        inject<Braze>().registeredPushToken = "push-token"
    }

    @Before
    fun giveLocation() {
        gps.setLastKnownLocation(GPS_PROVIDER, location(40.0, -75.0))
    }

    @Test
    fun registerSendsTheBodyAndSavesThePoint() = runBlocking {
        givePushToken()
        // This fix is simulated after the last known one, so only a fresh-location request
        // registers 41.0 rather than 40.0.
        gps.simulateLocation(location(41.0, -74.0))
        assertTrue(manager.registerForNearbyLightning(true))

        val body = twcService.registrations.values.single() as LightningRequestBody
        assertEquals(app.getString(R.string.twc_site_code), body.siteCode)
        assertEquals(FirebaseInstallations.getInstance().id.await(), body.deviceId)
        assertEquals("push-token", body.pushToken)
        val settings = body.pushSettings.single()
        assertEquals(16, settings.maxRange)
        assertEquals(listOf("CG", "IC"), settings.subTypes)
        assertEquals(41.0, settings.locs.single().lat, 0.0)
        // The store keeps the Double text, "41.0" and "-74.0".
        assertEquals("41.0", store.getSavedLightningNearbyLatitude())
        assertEquals("-74.0", store.getSavedLightningNearbyLongitude())
    }

    @Test
    fun updateReRegistersOnlyAfterAMoveOfMoreThan800Meters() = runBlocking {
        givePushToken()
        assertTrue(manager.registerForNearbyLightning(false))

        // 0.005 degrees of latitude near 40 degrees is about 555 m, under 800 m, so update returns
        // true yet the registration keeps 40.0. Both the argument and the GPS fix move, so the
        // test holds whichever one the manager reads.
        gps.setLastKnownLocation(GPS_PROVIDER, location(40.005, -75.0))
        assertTrue(manager.updateLightningAlertRegistrationIfNeeded(location(40.005, -75.0)))
        assertEquals(40.0, registeredLoc().lat, 0.0)

        // 0.01 degrees is about 1110 m, over 800 m, so the manager re-registers at 40.01 and saves
        // that point.
        gps.setLastKnownLocation(GPS_PROVIDER, location(40.01, -75.0))
        assertTrue(manager.updateLightningAlertRegistrationIfNeeded(location(40.01, -75.0)))
        assertEquals(40.01, registeredLoc().lat, 0.0)
        assertEquals("40.01", store.getSavedLightningNearbyLatitude())
    }

    @Test
    fun unregisterDropsTheRegistration() = runBlocking {
        givePushToken()
        assertTrue(manager.registerForNearbyLightning(false))
        assertTrue(manager.unregisterForNearbyLightning())
        assertTrue(twcService.registrations.isEmpty())
    }

    @Test
    fun noTokenSendsNothingAndAFailedSendKeepsTheSavedPoint() = runBlocking {
        assertFalse(manager.registerForNearbyLightning(false))
        assertTrue(twcService.registrations.isEmpty())
        assertEquals("0", store.getSavedLightningNearbyLatitude())

        givePushToken()
        assertTrue(manager.registerForNearbyLightning(false))
        val failing = object : TwcService() {
            override suspend fun registerForNearbyLightning(body: LightningRequestBody) = false
        }
        // Built by hand with the failing service in the TwcService slot and the shared store, so
        // the point checked is the 40.0 saved by the Koin manager's registration.
        val failingManager = LightningAlertManager(
            app.getString(R.string.twc_site_code), inject(), failing, store, inject(), inject()
        )
        gps.setLastKnownLocation(GPS_PROVIDER, location(41.0, -74.0))
        assertFalse(failingManager.updateLightningAlertRegistrationIfNeeded(location(41.0, -74.0)))
        assertEquals("40.0", store.getSavedLightningNearbyLatitude())
    }
}
