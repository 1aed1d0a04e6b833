/*
 * Gives each Robolectric test the started app, its shadow GPS, Koin lookups and a builder for
 * timestamped fixes. The teardown clears global state, so every test builds a fresh graph.
 */
package com.torneren.android.app

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import com.braze.Braze
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A test of the app as its manifest starts it: Koin, Firebase and Braze are stopped after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    val gps get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /**
     * Reads the global Koin graph that WeatherApplication.onCreate started; the reified type picks
     * the binding, such as an interface.
     */
    inline fun <reified T : Any> inject(): T = GlobalContext.get().get()

    fun location(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @After
    fun stopApp() {
        // Without this, the next test's startKoin would fail, because a global Koin would already
        // be running.
        stopKoin()
        Braze.wipeData(app)
        FirebaseApp.clearInstancesForTest()
    }
}
