// Stand-in for the maker's TWC push-alert service client (the service can't be had here): it keeps
// each registration it is sent, per device and context code, drops it on unregister, and answers true.
package com.hearst.android.hub.twcapi

import com.hearst.android.hub.twcapi.data.entity.LightningRequestBody
import com.hearst.android.hub.twcapi.data.entity.StormRequestBody
import com.hearst.android.hub.twcapi.data.entity.UnregisterLightningRequestBody
import com.hearst.android.hub.twcapi.data.entity.UnregisterStormRequestBody
import java.util.concurrent.ConcurrentHashMap

open class TwcService {
    /** The registered request bodies, keyed by device id and context code. */
    val registrations = ConcurrentHashMap<Pair<String, Int>, Any>()

    open suspend fun registerForNearbyLightning(body: LightningRequestBody): Boolean {
        body.pushSettings.forEach { registrations[body.deviceId to it.contextCode] = body }
        return true
    }

    open suspend fun unregisterForNearbyLightning(body: UnregisterLightningRequestBody): Boolean {
        body.pushSettings.forEach { registrations.remove(body.deviceId to it.contextCode) }
        return true
    }

    open suspend fun registerForStormApproaching(body: StormRequestBody): Boolean {
        body.pushSettings.forEach { registrations[body.deviceId to it.contextCode] = body }
        return true
    }

    open suspend fun unregisterForStormApproaching(body: UnregisterStormRequestBody): Boolean {
        body.pushSettings.forEach { registrations.remove(body.deviceId to it.contextCode) }
        return true
    }
}
