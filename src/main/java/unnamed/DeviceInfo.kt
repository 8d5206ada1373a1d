package unnamed

/**
 * The SIM and identifiers of this phone, as DeviceInfoProvider reads them. (Frog's event header is
 * com.bramenia.android.frog.DeviceInfo, another thing.)
 */
interface DeviceInfo {
    fun getSimId(): String
    fun getPhoneNumber(): String
    fun getProvidersName(): String
    fun getDeviceId(): String
    fun getOaid(): String?
    fun getImsi(): String
}
