/*
 * Checks two Robolectric-backed watchers. AppStateObservable reports to observers when the app
 * goes to the background (false) and returns (true), judged by activities starting and stopping.
 * NetworkStateObservable maps the active network to a NetworkStateType and listens for
 * connectivity broadcasts only while observers are subscribed. The network is changed through the
 * shadow ConnectivityManager. Broadcasts reach the watcher only after the main looper is idled.
 */
package com.bramenia.android.state

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.TelephonyManager
import com.bramenia.android.app.state.observable.AppStateObservable
import com.bramenia.android.network.state.observable.NetworkStateObservable
import com.bramenia.android.network.state.observable.NetworkStateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers.setField
import unnamed.AppStateObserver
import unnamed.NetworkStateObserver

@RunWith(RobolectricTestRunner::class)
class StateObservablesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow used to set the active network that the watcher reads.
     */
    private val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    private val connectivityAction = Intent(ConnectivityManager.CONNECTIVITY_ACTION)

    /**
     * Builds an available network of the given type and subtype. The subtype name is written by
     * reflection into the `mSubtypeName` field, because this factory takes no name.
     */
    private fun network(type: Int, subtype: Int = 0, subtypeName: String? = null, connected: Boolean = true) =
        ShadowNetworkInfo.newInstance(null, type, subtype, true, connected).apply { setField(this, "mSubtypeName", subtypeName) }

    @Test
    fun appWatcherTellsWhenTheAppGoesToTheBackgroundAndBack() {
        val states = mutableListOf<Boolean>()
        val observer = AppStateObserver { states += it }
        AppStateObservable.getInstance(app).addObserver(observer)

        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // `second` is still started, so stopping `first` reports nothing.
        first.pause().stop()
        // Recreating `second` stops it, leaving no started activity (false), then starts it again
        // (true).
        second.recreate()
        assertEquals(listOf(false, true), states)

        second.pause().stop()
        // Removed before `first` starts again, so only the stop of `second` adds the last false.
        AppStateObservable.getInstance(app).removeObserver(observer)
        first.start()
        assertEquals(listOf(false, true, false), states)
    }

    @Test
    fun appWatcherMadeOverAStoppedActivitySeesTheAppGoToTheBackground() {
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        // A fresh watcher made through the private Application constructor after an activity has
        // already stopped.
        val watcher = AppStateObservable::class.java.getDeclaredConstructor(Application::class.java)
            .apply { isAccessible = true }.newInstance(app)
        val states = mutableListOf<Boolean>()
        watcher.addObserver { states += it }
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        // Only one start and one stop follow the creation, so the leading false is reported before
        // the new activity starts.
        assertEquals(listOf(false, true, false), states)
    }

    @Test
    fun networkWatcherReportsChangesAndListensOnlyWhileSubscribed() {
        // Wi-Fi is the active network when the watcher is first asked.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI))
        val watcher = NetworkStateObservable.getInstance(app)
        val seen = mutableListOf<Pair<NetworkStateType, NetworkStateType?>>()
        val observer = NetworkStateObserver { current, last -> seen += current to last }
        // Nothing is listening before the first subscribe.
        assertFalse(shadowOf(app).hasReceiverForIntent(connectivityAction))

        // Subscribing registers the receiver and reports the current type with no previous one:
        // WIFI to null.
        watcher.subscribe(observer)
        assertTrue(shadowOf(app).hasReceiverForIntent(connectivityAction))
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE))
        app.sendBroadcast(connectivityAction)
        // Idling the main looper delivers the broadcast, so the change to 4G, with WIFI as last,
        // is reported.
        shadowOf(Looper.getMainLooper()).idle()

        watcher.unsubscribe(observer)
        // Removing the last observer unregisters the receiver again.
        assertFalse(shadowOf(app).hasReceiverForIntent(connectivityAction))
        assertEquals(listOf(NetworkStateType.NetWIFI to null, NetworkStateType.Net4G to NetworkStateType.NetWIFI), seen)
    }

    @Test
    fun networkTypeComesFromTheActiveNetworkAndItsMobileGeneration() {
        val watcher = NetworkStateObservable(app)
        // Sets the active network and then reads the detected type.
        fun typeOf(info: NetworkInfo?) = connectivity.setActiveNetworkInfo(info).let { watcher.detectNetworkType(app) }

        assertEquals(NetworkStateType.NetOffline, typeOf(null))
        // A network that is present but not connected counts as offline.
        assertEquals(NetworkStateType.NetOffline, typeOf(network(ConnectivityManager.TYPE_WIFI, connected = false)))
        assertEquals(NetworkStateType.NetEthernet, typeOf(network(ConnectivityManager.TYPE_ETHERNET)))
        assertEquals(NetworkStateType.Net2G, typeOf(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE)))
        assertEquals(NetworkStateType.Net3G, typeOf(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP)))
        assertEquals(NetworkStateType.Net5G, typeOf(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR)))
        // With subtype 0 the subtype name decides: "WCDMA" gives 3G, and an unknown name gives
        // NetUnknown.
        assertEquals(NetworkStateType.Net3G, typeOf(network(ConnectivityManager.TYPE_MOBILE, 0, "WCDMA")))
        assertEquals(NetworkStateType.NetUnknown, typeOf(network(ConnectivityManager.TYPE_MOBILE, 0, "?")))

        val failing = object : ContextWrapper(app) {
            // Every system service lookup throws a SecurityException.
            override fun getSystemService(name: String): Any = throw SecurityException(name)
        }
        // The exception does not escape; the result is NetUnknown.
        assertEquals(NetworkStateType.NetUnknown, watcher.detectNetworkType(failing as Context))
    }
}
