/*
 * Network checks on the active network's deprecated NetworkInfo, read from the app context.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

@Suppress("DEPRECATION")
object NetworkUtils {
    private fun activeNetwork(): NetworkInfo? =
        (AppContextHolder.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    fun isNetworkConnected(): Boolean = activeNetwork()?.isConnected == true

    /**
     * True only when a network is active, connected and of the Wi-Fi type.
     */
    fun isWifi(): Boolean = activeNetwork()?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true
}
