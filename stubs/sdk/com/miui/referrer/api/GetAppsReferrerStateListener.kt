/*
 * Stand-in for the listener type of Xiaomi's GetApps install-referrer API, which no registry serves. AppsFlyer
 * implements it and a JVM must link it to load AppsFlyer; the client class is left out, so AppsFlyer finds no
 * Xiaomi store, as on a device without one.
 */
package com.miui.referrer.api

interface GetAppsReferrerStateListener {
    fun onGetAppsReferrerSetupFinished(responseCode: Int)

    fun onGetAppsServiceDisconnected()
}
