/*
 * Stand-in for the OAID library (Android_CN_OAID), which no registry serves: the device's OAID is read from
 * its own settings (Settings.Secure "oaid"), as a device without a vendor OAID service has none.
 */
package com.github.gzuliyujiang.oaid

import android.app.Application
import android.content.Context
import android.provider.Settings

interface IGetter {
    fun onOAIDGetComplete(result: String)

    fun onOAIDGetError(error: Exception?)
}

object DeviceIdentifier {
    @Volatile
    internal var application: Application? = null

    @JvmStatic
    fun register(application: Application) {
        this.application = application
    }
}

object DeviceID {
    @JvmStatic
    fun getOAID(context: Context, getter: IGetter) {
        val oaid = Settings.Secure.getString(context.contentResolver, "oaid")
        if (oaid.isNullOrEmpty()) {
            getter.onOAIDGetError(IllegalStateException("OAID is not supported on this device"))
        } else {
            getter.onOAIDGetComplete(oaid)
        }
    }
}
