/*
 * Checks that Robolectric starts WeatherApplication from the manifest, and that its Koin graph
 * binds each manager interface to the production class.
 */
package com.torneren.android.app

import com.torneren.android.app.application.WeatherApplication
import com.torneren.android.app.feature_severe_weather.twc.LightningAlertManager
import com.torneren.android.app.feature_severe_weather.twc.StormAlertManager
import com.torneren.android.app.utils.BrazeFollowMeManager
import com.torneren.android.app.utils.BrazeFollowMeWeatherUtils
import com.torneren.android.app.utils.LightningAlertManagerInterface
import com.torneren.android.app.utils.StormAlertManagerInterface
import org.junit.Assert.assertTrue
import org.junit.Test

class WeatherApplicationTest : AppTest() {
    @Test
    fun startsKoinWithTheRealManagers() {
        // If another Application ran, no Koin graph would be started and the lookups below would
        // fail.
        assertTrue(app is WeatherApplication)
        assertTrue(inject<LightningAlertManagerInterface>() is LightningAlertManager)
        assertTrue(inject<StormAlertManagerInterface>() is StormAlertManager)
        assertTrue(inject<BrazeFollowMeManager>() is BrazeFollowMeWeatherUtils)
    }
}
