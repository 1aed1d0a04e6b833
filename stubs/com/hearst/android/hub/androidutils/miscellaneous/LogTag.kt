// Stand-in for the maker's hub android-utils library (not served): only the log tag the app calls.
package com.hearst.android.hub.androidutils.miscellaneous

val Any.LOG_TAG: String get() = javaClass.simpleName
