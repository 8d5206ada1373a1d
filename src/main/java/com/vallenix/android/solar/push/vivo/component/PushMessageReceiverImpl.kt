/*
 * Receives vivo push SDK callbacks. A clicked notification becomes a PushMessageData, built from
 * skipContent, title and content in that order, and goes to VivoPushChannel.pushListener. A new
 * registration id goes to VivoPushChannel.callback. If either listener is unset, only the log line
 * runs.
 */
package com.vallenix.android.solar.push.vivo.component

import android.content.Context
import android.util.Log
import unnamed.PushMessageData
import unnamed.VivoPushChannel
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

class PushMessageReceiverImpl : OpenClientPushMessageReceiver() {
    val TAG = "PushMessageReceiverImpl"

    override fun onNotificationMessageClicked(context: Context, msg: UPSNotificationMessage) {
        val messageData = PushMessageData(msg.skipContent, msg.title, msg.content)
        VivoPushChannel.pushListener?.onClicked(context, messageData)

        Log.d(TAG, "onNotificationClick content: " + msg.content)
    }

    override fun onReceiveRegId(context: Context, regId: String) {
        // 7: vivo push channel id
        VivoPushChannel.callback?.onRegId(regId, 7)
        Log.d(TAG, "onReceiveRegId")
    }
}
