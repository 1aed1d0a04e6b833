/*
 * Runs the Braze follow-me helper against real Braze and checks its effects by reading back what
 * Braze stored in its own preference files.
 */
package com.torneren.android.app

import android.content.Context.MODE_PRIVATE
import com.braze.Braze
import com.torneren.android.app.utils.BrazeFollowMeManager
import com.torneren.android.app.utils.location.IActiveZipTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.File

class BrazeFollowMeWeatherUtilsTest : AppTest() {
    private val utils by lazy { inject<BrazeFollowMeManager>() }

    /** What Braze keeps of the user until its next flush. */
    private fun recorded() = File(app.dataDir, "shared_prefs").list().orEmpty()
        .filter { it.startsWith("com.appboy.storage") }
        .joinToString { app.getSharedPreferences(it.removeSuffix(".xml"), MODE_PRIVATE).all.values.joinToString() }

    /**
     * Polls up to 50 times, 100 ms apart, for about five seconds, since Braze may store the
     * attribute after the call has returned.
     */
    private fun assertRecorded(expected: String) {
        repeat(50) {
            if (expected in recorded()) return
            Thread.sleep(100)
        }
        fail("Braze did not record $expected: ${recorded()}")
    }

    @Test
    fun sendsTheGeoHashOfTheLocation() {
        assertTrue(utils.sendUserGeoHashToBraze(location(40.0, -75.0)))
        // The expected value is the 5-character geohash of 40.0, -75.0.
        assertRecorded(""""geohash":"dr4et"""")
    }

    @Test
    fun nullLocationSetsNoGeoHash() {
        assertTrue(utils.sendUserGeoHashToBraze(null))
        // A marker written after the null call; once it shows up, the test takes it that any
        // geohash from that call would have been stored too, so the absence of a geohash is
        // meaningful.
        inject<Braze>().currentUser!!.setCustomUserAttribute("after", "null location")
        assertRecorded("null location")
        assertFalse("geohash" in recorded())
    }

    @Test
    fun sendsTheGivenCurrentZip() {
        // The stored zip 10001 is overwritten by the argument, so both the tracker and Braze end
        // with 10003.
        inject<IActiveZipTracker>().setUserCurrentLocationZip("10001")
        assertTrue(utils.updateBrazeCurrentZip("10003"))
        assertEquals("10003", inject<IActiveZipTracker>().getUserCurrentLocationZip())
        assertRecorded(""""current_zip":"10003"""")
    }

    @Test
    fun followMeStoresTheZipAndSendsTheSevereWeatherZips() {
        assertTrue(utils.executeFollowMeWeather("10002"))
        val tracker = inject<IActiveZipTracker>()
        assertEquals("10002", tracker.getUserCurrentLocationZip())
        assertEquals("10002", tracker.getFollowMeZip())
        assertRecorded("""{"key":"severe_weather_zips","value":["10002"]}""")
    }
}
