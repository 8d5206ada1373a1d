package unnamed

import android.os.Build
import java.io.File

/**
 * The app's settings.
 */
object SettingsManager {
    class Config {
        /**
         * Whether the system's voice wake-up (Breeno, on ColorOS devices) may hold the microphone.
         */
        fun isWakeupEnabled(): Boolean = Build.MANUFACTURER.lowercase() in WAKEUP_VENDORS
    }

    private val WAKEUP_VENDORS = listOf("oppo", "realme", "oneplus")

    private val config = Config()

    private var channel = ""
    private var deviceId = ""
    private var userId = 0

    fun getConfig(): Config = config

    /**
     * The file that the recording under [key] is written to, or null when its folder can't be made.
     */
    fun audioFileFor(key: String): File? =
        File(AppInfo.getStoreDir(), "audio").takeIf { it.isDirectory || it.mkdirs() }?.let { File(it, "$key.aac") }

    fun setChannel(channel: String) {
        this.channel = channel
    }

    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    /**
     * The signed-in user, as the Flutter side reports it at login.
     */
    fun update(userId: Int) {
        this.userId = userId
    }

    fun getChannel(): String = channel

    fun getDeviceId(): String = deviceId
}
