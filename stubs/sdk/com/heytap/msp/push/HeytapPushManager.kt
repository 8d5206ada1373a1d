/*
 * Stand-in for the HeyTap (OPPO) push SDK, which no registry serves (this file and callback/, mode/, service/):
 * the calls the app makes. Push is supported on OPPO, OnePlus and realme devices; registering answers through the
 * callback with a register id made from the app key, the package and the device, or fails without key and secret.
 */
package com.heytap.msp.push

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.heytap.msp.push.callback.ICallBackResultService
import java.util.UUID

object HeytapPushManager {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context, debug: Boolean) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun isSupportPush(): Boolean =
        context != null && listOf("oppo", "oneplus", "realme").any { Build.MANUFACTURER.contains(it, true) }

    @JvmStatic
    fun register(context: Context, appKey: String, appSecret: String, callback: ICallBackResultService) {
        val registerId = if (isSupportPush() && appKey.isNotBlank() && appSecret.isNotBlank()) {
            UUID.nameUUIDFromBytes("$appKey/${context.packageName}/${Build.MODEL}/${Build.FINGERPRINT}".toByteArray()).toString()
        } else null
        Handler(Looper.getMainLooper()).post { callback.onRegister(if (registerId == null) -1 else 0, registerId) }
    }
}
