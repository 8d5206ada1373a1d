/*
 * Exposes a flat set of app-level operations, covering store links, cookies, device and build
 * info, login, foreground service control and switch lookups, by delegating to helper objects and
 * to the Koin-injected Application. Most methods are thin pass-throughs. The state lives in those
 * delegates, apart from the lazily resolved Application.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.zebra.flowinfinite.SDKInitHelper
import com.zebra.flowinfinite.api.SwitchManager
import com.zebra.flowinfinite.common.UniConfig
import com.zebra.flowinfinite.common.utils.VendorUtil
import com.zebra.flowinfinite.notification.MusicPlayerForegroundService
import com.zebra.flowinfinite.wechat.WeChatUtil
import org.koin.java.KoinJavaComponent

object NativeBridge {
    /**
     * This is resolved on the first access of application, so Koin must have an Application
     * registered before that.
     */
    private val applicationLazy = KoinJavaComponent.inject<Application>(Application::class.java)
    val application: Application
        get() = applicationLazy.value

    fun openAppStoreOrDownload(appStoreUrl: String, downloadUrl: String) {
        val url = WebAppHelper.chooseDownloadUrl(appStoreUrl, downloadUrl)
        WebAppHelper.openUrl(application, url)
    }

    fun isWeChatAvailable(): Boolean = WeChatUtil.isWeChatAvailable()
    fun deleteCookies(cookies: List<String>) {
        WebAppHelper.removeCookies(cookies)
        // The removal is followed by clearCookies, in the same order that addCookies uses.
        WebAppHelper.clearCookies()
    }

    fun closeActivity(activity: Activity?) {
        activity?.finishAndRemoveTask()
    }

    fun getDeviceType(): Int {
        return if (DeviceUtil.isTablet()) 2 else 1
    }

    fun getPackageModeValue(): Int {
        // Known modes map to 1, 2 or 3, and any other mode yields -1.
        return when (AppConfig.config.mode) {
            UniConfig.PackageMode.DEBUG -> 1
            UniConfig.PackageMode.TEST -> 2
            UniConfig.PackageMode.ONLINE -> 3
            else -> -1
        }
    }

    fun getDeviceId(): String = DeviceIdProvider.getDeviceId()
    fun getVendorName(): String = VendorUtil.vendor
    fun initSdk() {
        SDKInitHelper.initPrivacySdks(application)
    }

    fun isZebraInstalled(activity: Activity?, hd: Boolean): Boolean =
        WebAppHelper.isAppInstalled(activity, hd)

    fun onUserLogin(userId: Int) {
        // The user id goes to logging first and then to settings.
        LogManager.setUserId(userId)
        SettingsManager.update(userId)
    }

    fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // NEW_TASK is required because the activity is started from an application context
                // rather than from an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // A null context skips the launch silently, and a URL with no handling activity is
            // also ignored.
            AppContextHolder.getAppContext()?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    fun openZebra(activity: Activity?, hd: Boolean) {
        WebAppHelper.openApp(activity, hd)
    }

    fun addCookies(cookies: List<String>) {
        WebAppHelper.setCookies(cookies)
        WebAppHelper.clearCookies()
    }

    fun startForegroundService(title: String): Boolean {
        // Any failure is logged and turned into false, so callers see only success or failure.
        return runCatching {
            MusicPlayerForegroundService.start(AppContextHolder.getAppContext(), title)
            true
        }.onFailure { Log.e("debug_on", "zfiStartForegroundService", it) }.getOrDefault(false)
    }

    fun stopForegroundService(): Boolean {
        return runCatching {
            MusicPlayerForegroundService.stop(AppContextHolder.getAppContext())
            true
        }.onFailure { Log.e("debug_on", "zfiStopForegroundService", it) }.getOrDefault(false)
    }

    /**
     * The runtime type of defaultValue picks the typed switch getter; other types, such as Long or
     * Double, return null without a lookup.
     */
    fun getSwitchValue(key: String, defaultValue: Any): Any? = when (defaultValue) {
        is String -> SwitchManager.getString(key, defaultValue)
        is Int -> SwitchManager.getInt(key, defaultValue)
        is Boolean -> SwitchManager.getBoolean(key, defaultValue)
        is Map<*, *> -> SwitchManager.getObject(key, defaultValue, Map::class.java)
        else -> null
    }
}
