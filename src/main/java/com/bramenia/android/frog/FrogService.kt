package com.bramenia.android.frog

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Frog in the main process, for the app's other processes: they bind it and log through [FrogServiceBinder].
 */
class FrogService : Service() {
    override fun onBind(intent: Intent?): IBinder = FrogServiceBinder()
}
