/*
 * Xiaomi push channel, offered only on Xiaomi or Redmi hardware. It registers with the Xiaomi SDK
 * using the app id and key that ComponentToggler reads. Enabling toggles the receiver component.
 * Callback and listener live in the companion, so the one set last replaces any earlier one for
 * all instances.
 */
package unnamed

import android.content.Context
import android.os.Build
import com.vallenix.android.solar.push.xiaomi.MiPushMessageReceiver
import com.xiaomi.mipush.sdk.MiPushClient

/**
 * The Xiaomi push channel (channel id 4). Like VivoPushChannel, callback and listener sit in the companion, where
 * MiPushMessageReceiver reads them.
 */
class MiPushCenter : PushTarget {

    companion object {
        var callback: PushCallback? = null
        var pushListener: PushListener? = null
    }

    override fun getChannel(): Int = 4

    /**
     * The manufacturer match ignores case, so "XIAOMI" and "redmi" both count.
     */
    override fun isSupported(context: Context): Boolean =
        Build.MANUFACTURER.equals("Xiaomi", true) || Build.MANUFACTURER.equals("Redmi", true)

    override fun setEnabled(context: Context, enabled: Boolean) {
        ComponentToggler.setComponentEnabled(context, MiPushMessageReceiver::class.java, enabled)
    }

    /**
     * Nothing is prepared before register.
     */
    override fun init(context: Context) {}

    override fun setListener(listener: PushListener?) {
        pushListener = listener
    }

    override fun register(context: Context) {
        val appId = ComponentToggler.getConfigValue(context, "MI_APP_ID")
        val appKey = ComponentToggler.getConfigValue(context, "MI_APP_KEY")
        MiPushClient.registerPush(context.applicationContext, appId, appKey)
    }

    override fun setTokenCallback(callback: PushCallback) {
        MiPushCenter.callback = callback
    }
}
