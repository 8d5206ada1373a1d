/*
 * Adapts the vivo PushClient to the PushTarget contract as channel 7. Callers enable the
 * components, initialize the client, then register. Registration turns push on asynchronously and,
 * on success, passes the registration id to a callback shared by all instances through the
 * companion object.
 */
package unnamed

import android.content.Context
import android.os.Build

import com.vallenix.android.solar.push.vivo.component.PushMessageReceiverImpl
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.vivo.push.sdk.service.CommandClientService

import java.util.Locale

class VivoPushChannel : PushTarget {

    companion object {
        /**
         * Read inside the async state callback, so until setTokenCallback runs, ids are silently
         * dropped.
         */
        var callback: PushCallback? = null
        var pushListener: PushListener? = null
    }

    val tag = "VPushTarget"

    override fun getChannel(): Int {
        // The same 7 is reported alongside the registration id in onRegId.
        return 7
    }

    override fun setEnabled(context: Context, enable: Boolean) {
        ComponentToggler.setComponentEnabled(context, CommandClientService::class.java, enable)
        ComponentToggler.setComponentEnabled(context, PushMessageReceiverImpl::class.java, enable)
    }

    override fun init(context: Context) {
        Logger.log(tag, "start initSDK.....")
        PushClient.getInstance(context.applicationContext).initialize()
    }

    override fun setListener(handler: PushListener?) {
        pushListener = handler
    }

    override fun register(context: Context) {
        Logger.log(tag, "start registerSDK.....")
        PushClient.getInstance(context.applicationContext)
            .turnOnPush(object : IPushActionListener {
                override fun onStateChanged(state: Int) {
                    // Only state 0 counts as success; any other code is just logged.
                    if (state == 0) {
                        val regId: String? = PushClient.getInstance(context).regId
                        Logger.log(tag, "turn on push success! token: $regId")

                        // Null or blank ids are skipped, so the callback never receives an empty
                        // token.
                        if (!regId.isNullOrBlank()) {
                            callback?.onRegId(regId, 7)
                        }
                    } else {
                        Logger.log(tag, "turn on push fail, stateCode: $state")
                    }
                }
            })
    }

    override fun setTokenCallback(callback: PushCallback) {
        VivoPushChannel.callback = callback
    }

    override fun isSupported(context: Context): Boolean {
        // Non-vivo manufacturers yield false without touching PushClient; apply logs the result
        // and returns it unchanged.
        return if (Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("vivo")) {
            PushClient.getInstance(context.applicationContext).isSupport
        } else {
            false
        }.apply {
            if (this) {
                Logger.log(tag, "Vivo push is support this phone")
            } else {
                Logger.log(tag, "This vivo push is not support this phone")
            }
        }
    }
}
