/*
 * Stand-in for the HeyTap push SDK's message services (see com/heytap/msp/push/HeytapPushManager.kt): each takes
 * the vendor's intent (extras "title", "content", "description") and hands it to processMessage as a DataMessage.
 */
package com.heytap.msp.push.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.heytap.msp.push.mode.DataMessage

open class DataMessageCallbackService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            processMessage(this, DataMessage(it.getStringExtra("title"), it.getStringExtra("content"), it.getStringExtra("description")))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    open fun processMessage(context: Context, message: DataMessage) {}
}

open class CompatibleDataMessageCallbackService : DataMessageCallbackService()
