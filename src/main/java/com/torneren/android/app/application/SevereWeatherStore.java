/*
 * Persists the latitude and longitude last registered for lightning alerts and for storm alerts,
 * as strings in one private preferences file. Each public getter or setter passes its own key to
 * get or set, so the four values never overwrite one another.
 */
package com.torneren.android.app.application;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the points last registered for lightning and storm alerts; "0" before any save. */
public class SevereWeatherStore {
    private static final String LIGHTNING_LATITUDE = "saved_lightning_nearby_latitude";
    private static final String LIGHTNING_LONGITUDE = "saved_lightning_nearby_longitude";
    private static final String STORM_LATITUDE = "saved_storm_approaching_latitude";
    private static final String STORM_LONGITUDE = "saved_storm_approaching_longitude";

    private final SharedPreferences preferences;

    public SevereWeatherStore(Context context) {
        preferences = context.getSharedPreferences("severe_weather_store", Context.MODE_PRIVATE);
    }

    public String getSavedLightningNearbyLatitude() { return get(LIGHTNING_LATITUDE); }

    public void setSavedLightningNearbyLatitude(String value) { set(LIGHTNING_LATITUDE, value); }

    public String getSavedLightningNearbyLongitude() { return get(LIGHTNING_LONGITUDE); }

    public void setSavedLightningNearbyLongitude(String value) { set(LIGHTNING_LONGITUDE, value); }

    public String getSavedStormApproachingLatitude() { return get(STORM_LATITUDE); }

    public void setSavedStormApproachingLatitude(String value) { set(STORM_LATITUDE, value); }

    public String getSavedStormApproachingLongitude() { return get(STORM_LONGITUDE); }

    public void setSavedStormApproachingLongitude(String value) { set(STORM_LONGITUDE, value); }

    private String get(String key) {
        // A key never written reads "0"; the tests check for that text to see that nothing was
        // saved.
        return preferences.getString(key, "0");
    }

    private void set(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a set already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
