/*
 * Holds the app-wide UniConfig, starting as a debug-mode default and replaced once init parses
 * config.json from assets; productId and the mode checks read whichever config is current.
 */
package unnamed

import android.app.Application
import android.util.Log
import com.zebra.flowinfinite.common.UniConfig

object AppConfig {
    var config: UniConfig = UniConfig(UniConfig.PackageMode.DEBUG)
        private set

    val productId: Int get() = config.productId

    fun init(application: Application) {
        try {
            val inputStream = application.assets.open("config.json")
            inputStream.use {
                config = JsonParser.fromJson(StreamReader.toString(inputStream), UniConfig::class.java)
            }
        } catch (ex: Throwable) {
            // Any failure only logs, so the earlier config, at first the debug default, stays in
            // use.
            Log.e("AppConfig", "init failed", ex)
        }
    }

    fun isDebug(): Boolean = config.isDebug

    fun isOnline(): Boolean = config.isOnline

    fun isNotOnline(): Boolean = config.isNotOnline
}
