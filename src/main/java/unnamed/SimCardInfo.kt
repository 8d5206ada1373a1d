package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager

/**
 * The SIM card in the phone, read through TelephonyManager.
 */
class SimCardInfo(private val context: Context) {
    private val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    /**
     * The SIM's serial number; null without the phone permission (or where the system keeps it from apps).
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getSimId(): String? = DeviceIdReader.readPhoneState(context) { telephony?.simSerialNumber }

    /**
     * The name of the SIM's operator, empty when unknown.
     */
    fun getProvidersName(): String = telephony?.simOperatorName.orEmpty()
}
