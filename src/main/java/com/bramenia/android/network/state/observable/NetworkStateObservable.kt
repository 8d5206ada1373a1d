/*
 * Tracks the device's network type and pushes changes to weakly held observers. A single shared
 * instance comes from getInstance. Subscribe adds an observer, reports the cached type to it with
 * no previous type, and registers a broadcast receiver for connectivity and Wi-Fi actions once any
 * live observer exists. Each broadcast re-detects the type, replaces the cached value and calls
 * every live observer with the new and previous types. Unsubscribing, or subscribing after
 * observers have been collected, prunes dead references and unregisters the receiver when none
 * remain.
 */
package com.bramenia.android.network.state.observable

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import java.lang.ref.WeakReference
import unnamed.NetworkStateObserver

/**
 * 网络状态观察对象
 */
class NetworkStateObservable(private val application: Application) {

    /**
     * Observers are weakly referenced, so a caller must keep its own strong reference or the
     * observer silently drops out. This list is also the lock for every registration change.
     */
    private val observers: MutableList<WeakReference<NetworkStateObserver>> = ArrayList()

    /**
     * Non-null exactly while a receiver is registered with the application; it is set and cleared
     * only inside ensureNetworkReceiver.
     */
    private var receiver: NetworkReceiver? = null

    companion object {
        private lateinit var instance: NetworkStateObservable

        /**
         * The application passed on the first call is kept and later arguments are ignored; the
         * second check inside the lock stops two racing first calls from building two instances.
         */
        fun getInstance(application: Application): NetworkStateObservable {
            if (!::instance.isInitialized) {
                synchronized(this) {
                    if (!::instance.isInitialized) {
                        instance = NetworkStateObservable(application)
                    }
                }
            }
            return instance
        }
    }

    /**
     * 按需注册网络变化
     */
    private fun ensureNetworkReceiver() {
        // Dead references are removed only here, so collected observers stay listed, and the
        // receiver stays registered, until the next subscribe or unsubscribe.
        synchronized(observers) {
            // 删除失效观察对象
            observers.removeAll { it.get() == null}

            // 按需注册或取消网络变化
            if (observers.size > 0) {
                // Reusing an existing receiver avoids registering a second one, which would
                // deliver every broadcast twice.
                receiver = receiver ?: NetworkReceiver().apply {
                    application.registerReceiver(this, IntentFilter().apply {
                        addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                        addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                        addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    })
                }
            } else {
                // When no observers remain the receiver is unregistered, and nulling the field
                // lets a later subscribe register a fresh one.
                receiver?.let { application.unregisterReceiver(it) }
                receiver = null
            }
        }
    }

    /**
     * 通过注册广播监听网络状态变化
     */
    private var networkState: NetworkStateType = detectNetworkType(application)

    private inner class NetworkReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            context?.let {
                // The previous value is captured before overwriting so observers get both, e.g.
                // NetWIFI then NetOffline when Wi-Fi drops.
                val lastState = networkState
                networkState = detectNetworkType(it)

                // Notification runs under the list lock, so subscribe and unsubscribe on other
                // threads wait until every observer has been called.
                synchronized(observers) {
                    observers.forEach { observer ->
                        observer.get()
                                ?.onNetworkStateChanged(currentType = networkState, lastType = lastState)
                    }
                }
            }
        }
    }

    /**
     * 检测当前网络类型
     */
    @SuppressLint("MissingPermission")
    fun detectNetworkType(context: Context): NetworkStateType {
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager

            // No active network yields NetOffline before any type check.
            val info = manager.activeNetworkInfo ?: return NetworkStateType.NetOffline

            return when {
                !info.isConnected -> NetworkStateType.NetOffline

                // Wi-Fi and Ethernet are matched by type; any other connected type falls through
                // to mobile subtype mapping.
                info.type == ConnectivityManager.TYPE_WIFI -> NetworkStateType.NetWIFI

                info.type == ConnectivityManager.TYPE_ETHERNET -> NetworkStateType.NetEthernet

                else -> resolveMobileType(info)
            }
        } catch (e: Exception) { }

        // Reached only when something above throws; the exception is swallowed and the type is
        // reported as NetUnknown.
        return NetworkStateType.NetUnknown
    }

    /**
     * 按移动网络子类型区分网络代际
     */
    private fun resolveMobileType(info: NetworkInfo) = when (info.subtype) {

        // Known subtypes are grouped by generation; an unlisted subtype falls back to matching its
        // name.
        TelephonyManager.NETWORK_TYPE_GPRS
        , TelephonyManager.NETWORK_TYPE_EDGE
        , TelephonyManager.NETWORK_TYPE_CDMA
        , TelephonyManager.NETWORK_TYPE_1xRTT
        , TelephonyManager.NETWORK_TYPE_IDEN
        , TelephonyManager.NETWORK_TYPE_GSM -> NetworkStateType.Net2G

        TelephonyManager.NETWORK_TYPE_UMTS
        , TelephonyManager.NETWORK_TYPE_EVDO_0
        , TelephonyManager.NETWORK_TYPE_EVDO_A
        , TelephonyManager.NETWORK_TYPE_HSDPA
        , TelephonyManager.NETWORK_TYPE_HSUPA
        , TelephonyManager.NETWORK_TYPE_HSPA
        , TelephonyManager.NETWORK_TYPE_EVDO_B
        , TelephonyManager.NETWORK_TYPE_EHRPD
        , TelephonyManager.NETWORK_TYPE_HSPAP
        , TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkStateType.Net3G

        // IWLAN is grouped with LTE here, so it reports Net4G.
        TelephonyManager.NETWORK_TYPE_LTE
        , TelephonyManager.NETWORK_TYPE_IWLAN-> NetworkStateType.Net4G

        // 5G（NETWORK_TYPE_NR）
        TelephonyManager.NETWORK_TYPE_NR -> NetworkStateType.Net5G

        else -> mapMobileSubtypeName(info.subtypeName)
    }

    /**
     * Only these exact, case-sensitive names map to Net3G, e.g. "WCDMA" gives Net3G while any
     * other name or null gives NetUnknown.
     */
    private fun mapMobileSubtypeName(subtypeName: String?) = when (subtypeName) {

        "WCDMA", "CDMA2000", "TD-SCDMA" -> NetworkStateType.Net3G

        else -> NetworkStateType.NetUnknown
    }

    /**
     * 订阅网络状态变化
     */
    fun subscribe(observer: NetworkStateObserver) {
        // The observer is added before ensureNetworkReceiver runs, so the list is non-empty and
        // the first subscription registers the receiver.
        synchronized(observers) {
            observers.add(WeakReference(observer))
            ensureNetworkReceiver()
        }
        // The initial callback passes null as the last type and runs outside the lock, reporting
        // the cached value rather than a fresh detection.
        observer.onNetworkStateChanged(networkState, null)
    }

    fun unsubscribe(observer: NetworkStateObserver) {
        synchronized(observers) {
            // Matching uses equals, so every equal entry is removed, including duplicates from
            // repeated subscribes.
            observers.removeAll { it.get() == observer }
            ensureNetworkReceiver()
        }
    }
}
