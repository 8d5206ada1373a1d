/*
 * Background intent handler that chooses its work from the integer type extra: 0 registers the
 * device using channel_id, 1 opens a pushed link from urls, and any other value or a null intent
 * does nothing. Registration is skipped once a device key has been stored, because a successful
 * response saves the returned id under that key.
 */
package com.zebra.flowinfinite

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.ActivityTracker
import unnamed.AppContextHolder
import unnamed.AppInfo
import unnamed.KvStoreManager
import unnamed.Logger
import unnamed.UrlRouter

class PushMessageReceiverService: IntentService("PushMessageReceiverService") {
    fun handlePushedMessage(urls: String?) {
        runCatching {
            val jsonArray = JSONArray(urls)
            // Only the first URL in the JSON array is used; optString returns an empty string when
            // the array is empty, and malformed JSON is caught and logged below.
            val url = jsonArray.optString(0)
            // With no tracked activity, the app is started through its launch intent with the URL
            // under push.url; otherwise the running app routes the URL directly.
            if (ActivityTracker.getActivities().size == 0) {
                val context: Context = AppContextHolder.getAppContext()
                val intent = context.packageManager.getLaunchIntentForPackage(AppInfo.getPackageName())
                intent?.putExtra("push.url", url)
                intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                Log.i("PushMessageReceiver", "start app now")
            } else {
                UrlRouter.open(url)
            }
        }.onFailure {
            Log.e("PushMessageReceiver", "handlePushedMessage failed", it)
        }
    }

    fun registerDevice(channelId: String?) {
        // If the request fails or returns no body, the key stays empty, so the next type-0 intent
        // tries again.
        if (KvStoreManager.getStore("push").get("push.pushDeviceKey", "").isNullOrEmpty() && !channelId.isNullOrEmpty()) {
            val device = PushDevice.create(channelId)
            try {
                ApeApi.registerDevice(device)?.enqueue(object: Callback<PushDevice?> {
                    override fun onResponse(call: Call<PushDevice?>, response: Response<PushDevice?>) {
                        response.body()?.let { KvStoreManager.getStore("push").set("push.pushDeviceKey", it.id.toString()) }
                    }

                    override fun onFailure(call: Call<PushDevice?>, t: Throwable) {
                    }
                })
            } catch (e: Exception) {
                Logger.tag("PushMessageReceiver").logError(e)
            }
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        when (intent.getIntExtra("type", -1)) {
            0 -> registerDevice(intent.getStringExtra("channel_id"))
            1 -> handlePushedMessage(intent.getStringExtra("urls"))
        }
    }
}
