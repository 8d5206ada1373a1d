/* Stand-in for the vivo push SDK's command service (see com/vivo/push/PushClient.kt): the app only toggles it. */
package com.vivo.push.sdk.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class CommandClientService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
