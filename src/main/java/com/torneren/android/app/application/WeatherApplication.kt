/*
 * Sets up the app at launch: debug logging, then Firebase, then a global Koin graph that the alert
 * managers, the Braze helpers and the tests all resolve from. Each single is built on first lookup
 * and then shared, so the store, zip tracker and Braze instance a test injects are the ones the
 * managers use.
 */
package com.torneren.android.app.application

import android.app.Application
import com.braze.Braze
import com.google.firebase.FirebaseApp
import com.hearst.android.hub.twcapi.TwcService
import com.torneren.android.app.R
import com.torneren.android.app.ads_analytics.BrazeAnalytics
import com.torneren.android.app.application.appconfig.AppConfigManager
import com.torneren.android.app.feature_severe_weather.twc.LightningAlertManager
import com.torneren.android.app.feature_severe_weather.twc.StormAlertManager
import com.torneren.android.app.utils.BrazeFollowMeManager
import com.torneren.android.app.utils.BrazeFollowMeWeatherUtils
import com.torneren.android.app.utils.LightningAlertManagerInterface
import com.torneren.android.app.utils.StormAlertManagerInterface
import com.torneren.android.app.utils.location.ActiveZipTracker
import com.torneren.android.app.utils.location.GetLocationHelper
import com.torneren.android.app.utils.location.IActiveZipTracker
import org.koin.core.context.startKoin
import org.koin.dsl.module
import timber.log.Timber

class WeatherApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        FirebaseApp.initializeApp(this)
        // Inside the Koin blocks, this is the Koin scope, not the Application, so the context is
        // captured here for the constructors.
        val app = this
        startKoin {
            modules(module {
                single { Braze.getInstance(app) }
                single { TwcService() }
                single { SevereWeatherStore(app) }
                single { AppConfigManager(app) }
                single { GetLocationHelper(app) }
                // Bound to the interface, so a get() for an IActiveZipTracker parameter, as in
                // BrazeAnalytics, finds it.
                single<IActiveZipTracker> { ActiveZipTracker(app) }
                single { BrazeGeoHashSetter(get()) }
                single { BrazeAnalytics(get(), get()) }
                single<LightningAlertManagerInterface> {
                    // Each get() is resolved by the constructor parameter's type; getString falls
                    // through to the Application, so both managers get the same site code.
                    LightningAlertManager(getString(R.string.twc_site_code), get(), get(), get(), get(), get())
                }
                single<StormAlertManagerInterface> {
                    StormAlertManager(getString(R.string.twc_site_code), get(), get(), get(), get(), get())
                }
                single<BrazeFollowMeManager> { BrazeFollowMeWeatherUtils(get(), get(), get()) }
            })
        }
    }
}
