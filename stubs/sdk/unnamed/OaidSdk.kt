/*
 * Stand-in for the MSA (mdid) OAID SDK, which no registry serves: it reads the OAID from the device's own
 * settings (Settings.Secure "oaid"); where there is none, the device counts as not supported.
 */
package unnamed

import android.content.Context
import android.provider.Settings
import com.bramenia.android.common.util.MdidSdkStatus

object OaidSdk {
    @Volatile
    var mdidSdkStatus: MdidSdkStatus? = null

    @Volatile
    var oaid: String? = null
        private set

    fun initMdidSdk(context: Context) {
        oaid = Settings.Secure.getString(context.contentResolver, "oaid")
        if (oaid.isNullOrEmpty()) mdidSdkStatus = MdidSdkStatus.NOT_SUPPORT
    }
}
