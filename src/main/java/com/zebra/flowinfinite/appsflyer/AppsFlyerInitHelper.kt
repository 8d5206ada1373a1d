/*
 * Sets up AppsFlyer attribution and keeps its customer user id matched to the signed-in user.
 * `init` treats user id 0 as "no user yet" and has the SDK wait for a customer id; otherwise it
 * sets the id at once. It then configures the SDK and starts it. A local user-change broadcast
 * feeds the current user's id into `setCustomerUserId`, which ends the wait on its first call and
 * afterwards only sends ids that differ from the one AppsFlyer already stores.
 */
package com.zebra.flowinfinite.appsflyer

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.zebra.flowinfinite.common.utils.VendorUtil
import org.koin.java.KoinJavaComponent
import unnamed.AppConfig
import unnamed.AppContextHolder
import unnamed.UserSessionProvider

object AppsFlyerInitHelper {

    /**
     * Resolved from Koin lazily, on first use inside the broadcast receiver.
     */
    private val userSession by KoinJavaComponent.inject<UserSessionProvider>(UserSessionProvider::class.java)

    /**
     * True from an `init` with user id 0 until the next `setCustomerUserId` call.
     */
    private var customerIdPending = false

    fun init(application: Application, userId: Int) {
        val conversionListener = ConversionListener()
        // Example: `init(app, 0)` sets the flag and waits; `init(app, 42)` sends "42" immediately.
        customerIdPending = userId == 0
        if (customerIdPending) {
            AppsFlyerLib.getInstance().waitForCustomerUserId(true)
            Log.i("AppsFlyer", "waitForCustomerUserId")
        } else {
            AppsFlyerLib.getInstance().setCustomerUserId(userId.toString())
            Log.i("AppsFlyer", "setCustomerUserId: $userId")
        }
        // AppsFlyer dev key
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, application)
        AppsFlyerLib.getInstance().setOutOfStore(VendorUtil.vendor)
        AppsFlyerLib.getInstance().setDebugLog(AppConfig.isDebug())
        // IMEI, Android ID and advertising identifiers are all turned off; SDK debug logging
        // follows the debug build flag.
        AppsFlyerLib.getInstance().setCollectIMEI(false)
        AppsFlyerLib.getInstance().setCollectAndroidID(false)
        AppsFlyerLib.getInstance().setDisableAdvertisingIdentifiers(true)
        AppsFlyerLib.getInstance().start(application)
    }

    /**
     * Runs when the object is first accessed, such as by the `init` call, so the receiver exists
     * from then on.
     */
    init {
        val filter = IntentFilter("UserConst.UserId.Changed")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                setCustomerUserId(userSession.getCurrentUser().userId)
            }
        }
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).registerReceiver(receiver, filter)
    }

    fun setCustomerUserId(userId: Int, context: Context = AppContextHolder.getAppContext()) {
        // Example: while pending, a call with 42 sends "42" together with a session log and
        // returns without checking the stored id.
        if (customerIdPending) {
            customerIdPending = false
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(userId.toString(), context)
            Log.i("AppsFlyer", "setCustomerIdAndLogSession: $userId")
            return
        }
        // Example: the stored "AppUserId" is "42" and the call passes 42, so nothing is sent; a
        // call with 7 sets "7". A user id of 0 is not special here and is sent as "0".
        val currentUserId = AppsFlyerProperties.getInstance().getString("AppUserId")
        if (currentUserId.isNullOrEmpty() || currentUserId != userId.toString() ) {
            AppsFlyerLib.getInstance().setCustomerUserId(userId.toString())
            Log.i("AppsFlyer", "setCustomerUserId: ${userId}")
        } else {
            Log.i("AppsFlyer", "already set: ${currentUserId}")
        }
    }

    /**
     * Only logs attribution and conversion results; nothing is stored or forwarded.
     */
    class ConversionListener : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
            for (attrName in conversionData.keys) {
                Log.d("AppsFlyer", "onConversion attribute: $attrName = ${conversionData[attrName]}")
            }
        }

        override fun onConversionDataFail(errorMessage: String) {
            Log.d("AppsFlyer", "error getting conversion data: $errorMessage")
        }

        override fun onAppOpenAttribution(attributionData: Map<String, String>) {
            for (attrName in attributionData.keys) {
                Log.d("AppsFlyer", "onAppOpen attribute: $attrName = ${attributionData[attrName]}")
            }
        }

        override fun onAttributionFailure(errorMessage: String) {
            Log.d("AppsFlyer", "error onAttributionFailure : $errorMessage")
        }
    }
}
