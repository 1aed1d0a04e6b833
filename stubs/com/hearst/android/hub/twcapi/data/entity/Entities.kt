// Stand-in for the maker's TWC API library (not served): the request bodies the alert managers send.
package com.hearst.android.hub.twcapi.data.entity

data class Loc(val locId: String, val lat: Double, val lng: Double, val desc: String)

data class LightningPushSettings(val contextCode: Int, val maxRange: Int, val subTypes: List<String>, val locs: List<Loc>)

data class LightningRequestBody(
    val siteCode: String,
    val deviceId: String,
    val pushToken: String,
    val pushSettings: List<LightningPushSettings>
)

data class UnregisterLightningPushSettings(val contextCode: Int)

data class UnregisterLightningRequestBody(
    val siteCode: String,
    val deviceId: String,
    val pushToken: String,
    val pushSettings: List<UnregisterLightningPushSettings>
)

data class StormPushSettings(val contextCode: Int, val freq: Int, val maxStartTime: Int, val locs: List<Loc>)

data class StormRequestBody(
    val siteCode: String,
    val deviceId: String,
    val pushToken: String,
    val pushSettings: List<StormPushSettings>
)

data class UnregisterStormPushSettings(val contextCode: Int)

data class UnregisterStormRequestBody(
    val siteCode: String,
    val deviceId: String,
    val pushToken: String,
    val pushSettings: List<UnregisterStormPushSettings>
)
