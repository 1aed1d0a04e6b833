/*
 * Parses the bundled raw JSON config with Gson on the first getAppConfig call and hands out that
 * same object afterwards.
 */
package com.torneren.android.app.application.appconfig;

import android.content.Context;

import com.google.gson.Gson;
import com.hearst.magnumapi.network.model.config.AppConfig;
import com.torneren.android.app.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import timber.log.Timber;

/** The app config that ships with the app (res/raw/app_config.json), read once. */
public class AppConfigManager {
    private final Context context;
    private AppConfig appConfig;

    public AppConfigManager(Context context) {
        this.context = context;
    }

    /**
     * synchronized so two threads cannot both parse; after an IOException, appConfig stays null,
     * null is returned and the next call reads the file again.
     */
    public synchronized AppConfig getAppConfig() {
        if (appConfig == null) {
            try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.app_config))) {
                appConfig = new Gson().fromJson(reader, AppConfig.class);
            } catch (IOException e) {
                Timber.e(e, "Could not read the app config.");
            }
        }
        return appConfig;
    }
}
