package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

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

    internal fun <T> readPhoneState(context: Context, value: () -> T): T? = runCatching {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        if (granted == PackageManager.PERMISSION_GRANTED) value() else null
    }.getOrNull()

    private fun read(context: Context, value: (TelephonyManager) -> String?): String = readPhoneState(context) {
        value(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
    }.orEmpty()
}
