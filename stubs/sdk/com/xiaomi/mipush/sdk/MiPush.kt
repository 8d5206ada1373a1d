/*
 * Stand-in for the Xiaomi push SDK, which no registry serves: the calls the app makes. `registerPush` answers as
 * the SDK does, with a broadcast of the register result to the app's PushMessageReceiver (the token is made from
 * the app id, the package and the device); the receiver turns the vendor's intents (a MiPushMessage or a
 * MiPushCommandMessage in the extra "message") into the callbacks the app overrides.
 */
package com.xiaomi.mipush.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import java.io.Serializable
import java.util.UUID

class MiPushMessage(
    var content: String? = null,
    var title: String? = null,
    var description: String? = null,
    var topic: String? = null,
    var alias: String? = null,
    /** 1 for a pass-through message, 0 for a notification. */
    var passThrough: Int = 0
) : Serializable {
    override fun toString() = "MiPushMessage{title=$title, description=$description, content=$content, topic=$topic, alias=$alias}"
}

object MiPushClient {
    const val ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE"
    const val ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED"
    const val EXTRA_MESSAGE = "message"
    const val COMMAND_REGISTER = "register"

    @JvmStatic
    fun registerPush(context: Context, appId: String, appKey: String) {
        val result = if (appId.isBlank() || appKey.isBlank()) {
            MiPushCommandMessage(COMMAND_REGISTER, emptyList(), 70000001L, "invalid app id or key")
        } else {
            val token = UUID.nameUUIDFromBytes("$appId/${context.packageName}/${Build.MANUFACTURER}/${Build.MODEL}/${Build.FINGERPRINT}".toByteArray())
            MiPushCommandMessage(COMMAND_REGISTER, listOf(token.toString()), 0L, null)
        }
        context.sendBroadcast(Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.packageName).putExtra(EXTRA_MESSAGE, result))
    }
}

open class PushMessageReceiver : BroadcastReceiver() {
    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        when (val message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE)) {
            is MiPushCommandMessage -> {
                if (message.command == MiPushClient.COMMAND_REGISTER) onReceiveRegisterResult(context, message)
                onCommandResult(context, message)
            }
            is MiPushMessage -> when {
                intent.action == MiPushClient.ACTION_MESSAGE_ARRIVED -> onNotificationMessageArrived(context, message)
                message.passThrough == 1 -> onReceivePassThroughMessage(context, message)
                else -> onNotificationMessageClicked(context, message)
            }
        }
    }

    open fun onCommandResult(context: Context, message: MiPushCommandMessage) {}

    open fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {}

    open fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {}

    open fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {}

    open fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {}
}
