package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import com.zebra.flowinfinite.classicalpoetry.R

object WebAppHelper : WebAppProvider {
    private fun cookieUrl(cookie: String): String {
        val domain = cookie.split(';').map { it.trim() }
            .firstOrNull { it.startsWith("domain=", ignoreCase = true) }
            ?.substringAfter('=')?.trim()?.trimStart('.')
        return "https://${domain ?: Uri.parse(ServerConfig.getBaseUrl()).host}"
    }

    /**
     * Each cookie is a Set-Cookie string; its Domain attribute (or the server's host) says where it goes.
     */
    override fun setCookies(cookies: List<String>) {
        val manager = CookieManager.getInstance()
        cookies.forEach { manager.setCookie(cookieUrl(it), it) }
    }

    /**
     * Expires each named cookie; [clearCookies] then drops it.
     */
    override fun removeCookies(cookies: List<String>) {
        val manager = CookieManager.getInstance()
        cookies.forEach {
            val name = it.substringBefore('=').trim()
            manager.setCookie(cookieUrl(it), "$name=; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT")
        }
    }

    /**
     * Drops expired cookies and writes the rest to disk; cookies just set stay.
     */
    @Suppress("DEPRECATION")
    override fun clearCookies() {
        val manager = CookieManager.getInstance()
        manager.removeExpiredCookie()
        manager.flush()
    }

    /**
     * The store link when a store on the device can open it, else the download link.
     */
    fun chooseDownloadUrl(appStoreUrl: String, downloadUrl: String): String {
        val context = AppContextHolder.getAppContext()
        val store = Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl))
        return if (store.resolveActivity(context.packageManager) != null) appStoreUrl else downloadUrl
    }

    fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }

    private fun zebraPackage(context: Context, hd: Boolean) =
        context.getString(if (hd) R.string.zebra_hd_package else R.string.zebra_package)

    fun isAppInstalled(activity: Activity?, hd: Boolean): Boolean {
        val context = activity ?: AppContextHolder.getAppContext()
        return runCatching { context.packageManager.getPackageInfo(zebraPackage(context, hd), 0) }.isSuccess
    }

    /**
     * Opens the Zebra app (its HD variant when [hd]); nothing happens when it isn't installed.
     */
    fun openApp(activity: Activity?, hd: Boolean) {
        val context = activity ?: AppContextHolder.getAppContext()
        val intent = context.packageManager.getLaunchIntentForPackage(zebraPackage(context, hd)) ?: return
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
