package com.torneren.android.app.utils.kotlinextensions

/** The log tag of the calling class. */
val Any.LOG_TAG: String get() = javaClass.simpleName
