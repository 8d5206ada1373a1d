/*
 * Stand-in for the MSA (mdid) OAID SDK, which no registry serves: it reads the OAID from the device's own
 * settings (Settings.Secure "oaid"); on a device without one its init fails with a NullPointerException.
 */
package unnamed

import android.content.Context
import android.provider.Settings
import com.bramenia.android.common.util.MdidSdkStatus

object OaidSdk {
    @Volatile
    var mdidSdkStatus: MdidSdkStatus? = null

    fun initMdidSdk(context: Context) {
        Settings.Secure.getString(context.contentResolver, "oaid")
            ?: throw NullPointerException("no OAID on this device")
    }
}
