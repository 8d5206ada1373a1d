package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's server setting: online or test mode, and the base URL of each mode's server. The base init sets
 * the base URLs from config.json (onlineBaseUrl, testBaseUrl); a test or the start command may point them
 * elsewhere.
 */
object ServerConfig : NetProvider {
    @Volatile
    private var online = false
    private val baseUrls = arrayOf("", "")
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    override fun isOnline() = online

    override fun setOnline(online: Boolean) = changing { this.online = online }

    fun getBaseUrl(): String = baseUrls[if (online) 1 else 0]

    fun setBaseUrl(online: Boolean, baseUrl: String) = changing { baseUrls[if (online) 1 else 0] = baseUrl }

    /** [listener] runs after each change of the base URL in use. */
    fun observeBaseUrl(listener: () -> Unit) {
        listeners.add(listener)
    }

    private fun changing(change: () -> Unit) {
        val before = getBaseUrl()
        change()
        if (getBaseUrl() != before) listeners.forEach { it() }
    }
}

/** What the debug switch (DebugUtils) injects is the same setting. */
typealias HostConfig = NetProvider
