package unnamed

import com.bramenia.android.network.state.observable.NetworkStateType

/**
 * Told by NetworkStateObservable of the network type; lastType is null on the first call after subscribing.
 */
fun interface NetworkStateObserver {
    fun onNetworkStateChanged(currentType: NetworkStateType, lastType: NetworkStateType?)
}
