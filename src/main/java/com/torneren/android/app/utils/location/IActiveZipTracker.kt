package com.torneren.android.app.utils.location

/** The zips the user's severe-weather alerts follow. */
interface IActiveZipTracker {
    fun setUserCurrentLocationZip(zip: String)
    fun getUserCurrentLocationZip(): String?
    fun setFollowMeZip(zip: String)
    fun getFollowMeZip(): String?
}
