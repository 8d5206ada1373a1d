/*
 * Stand-in for the vivo push SDK's receiver (see com/vivo/push/PushClient.kt): it takes the vendor's intent
 * (action RECEIVE, extra "command": "click" with "skip_content", "title", "content", or "regid" with "reg_id")
 * and calls the method the app overrides.
 */
package com.vivo.push.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vivo.push.model.UPSNotificationMessage

open class OpenClientPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getStringExtra("command")) {
            "click" -> onNotificationMessageClicked(context, UPSNotificationMessage(
                intent.getStringExtra("skip_content"), intent.getStringExtra("title"), intent.getStringExtra("content")))
            "regid" -> intent.getStringExtra("reg_id")?.let { onReceiveRegId(context, it) }
        }
    }

    open fun onNotificationMessageClicked(context: Context, msg: UPSNotificationMessage) {}

    open fun onReceiveRegId(context: Context, regId: String) {}

    companion object {
        const val ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE"
    }
}
