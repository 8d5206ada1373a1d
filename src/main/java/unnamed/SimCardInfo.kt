package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager

/**
 * The SIM card in the phone, read through TelephonyManager.
 */
class SimCardInfo(context: Context) {
    private val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    /**
     * The SIM's serial number; null without the phone permission or a SIM.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getSimId(): String? = runCatching { telephony?.simSerialNumber }.getOrNull()

    /**
     * The name of the SIM's operator, empty when unknown.
     */
    fun getProvidersName(): String = telephony?.simOperatorName.orEmpty()
}
