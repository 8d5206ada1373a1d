package com.bramenia.android.frog

import android.app.Application
import android.provider.Settings
import com.bramenia.android.frog.proto.FrogProto

/**
 * What Frog stamps on every event about this device: its id and platform. The page, campaign, network and
 * location fields are left unset. (`unnamed.DeviceInfo`, the SIM and identifier interface of
 * DeviceInfoProvider, is another thing.)
 */
class DeviceInfo(application: Application) {
    class Location(val latitude: Double? = null, val longitude: Double? = null, val accuracy: Double? = null)

    val deviceId: String = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    val platformType = FrogProto.PlatformType.ANDROID
    val action: String? = null
    val channel: String? = null
    val label: String? = null
    val referrer: String? = null
    val title: String? = null
    val source: String? = null
    val value: String? = null
    val net: FrogProto.Net? = null
    val location = Location()

    fun release() {}
}
