package unnamed

import java.net.CookieHandler
import java.net.CookieManager

/**
 * The cookies of the app's HTTP client, kept for the life of the process.
 */
object CookieManagerHolder {
    private val cookieManager = CookieManager()

    fun get(): CookieHandler = cookieManager
}
