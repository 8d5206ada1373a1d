package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager

/**
 * The phone's device id and the SIM's IMSI. Both are empty without the phone permission (or where the
 * system keeps them from apps).
 */
@SuppressLint("MissingPermission", "HardwareIds")
object DeviceIdReader {
    @JvmStatic
    fun getDeviceId(context: Context): String = read(context) { it.deviceId }

    @JvmStatic
    fun getImsi(context: Context): String = read(context) { it.subscriberId }

    private fun read(context: Context, value: (TelephonyManager) -> String?): String = runCatching {
        value(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
    }.getOrNull().orEmpty()
}
