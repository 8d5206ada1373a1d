/*
 * Connection kinds, from offline through cellular generations to unknown.
 */
package com.bramenia.android.network.state.observable

enum class NetworkStateType {
    NetOffline, NetWIFI, NetEthernet, Net2G, Net3G, Net4G, Net5G, NetUnknown
}
