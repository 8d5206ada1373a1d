/*
 * Stand-in for the vivo push SDK, which no registry serves (this file, model/UPSNotificationMessage.kt,
 * sdk/OpenClientPushMessageReceiver.kt, sdk/service/CommandClientService.kt): the calls the app makes. Push is
 * supported on vivo devices; turning it on answers through the listener with a registration id made from the
 * package and the device.
 */
package com.vivo.push

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.UUID

fun interface IPushActionListener {
    fun onStateChanged(state: Int)
}

class PushClient private constructor(private val context: Context) {
    private var initialized = false

    var regId: String? = null
        private set

    val isSupport: Boolean get() = Build.MANUFACTURER.contains("vivo", true)

    fun initialize() {
        initialized = true
    }

    /** State 0 is success; 101 means the SDK isn't initialised or push isn't supported here. */
    fun turnOnPush(listener: IPushActionListener) {
        val state = if (initialized && isSupport) 0 else 101
        if (state == 0) {
            regId = UUID.nameUUIDFromBytes("vivo/${context.packageName}/${Build.MODEL}/${Build.FINGERPRINT}".toByteArray()).toString()
        }
        Handler(Looper.getMainLooper()).post { listener.onStateChanged(state) }
    }

    companion object {
        private var instance: PushClient? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PushClient =
            instance ?: PushClient(context.applicationContext ?: context).also { instance = it }
    }
}
