/*
 * Keeps the current-location zip and the follow-me zip under two keys of a private preferences
 * file of their own. A getter returns null until its setter has run, and a later set replaces the
 * earlier zip.
 */
package com.torneren.android.app.utils.location

import android.content.Context

/** IActiveZipTracker kept in SharedPreferences. */
class ActiveZipTracker(context: Context) : IActiveZipTracker {
    private val preferences = context.getSharedPreferences("active_zip_tracker", Context.MODE_PRIVATE)

    /**
     * apply makes the zip readable at once, while the disk write finishes later.
     */
    override fun setUserCurrentLocationZip(zip: String) = preferences.edit().putString(CURRENT_LOCATION_ZIP, zip).apply()

    override fun getUserCurrentLocationZip(): String? = preferences.getString(CURRENT_LOCATION_ZIP, null)

    override fun setFollowMeZip(zip: String) = preferences.edit().putString(FOLLOW_ME_ZIP, zip).apply()

    override fun getFollowMeZip(): String? = preferences.getString(FOLLOW_ME_ZIP, null)

    private companion object {
        const val CURRENT_LOCATION_ZIP = "user_current_location_zip"
        const val FOLLOW_ME_ZIP = "follow_me_zip"
    }
}
