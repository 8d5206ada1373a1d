package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

/**
 * Turns the app's own manifest components on and off, and reads the manifest's meta-data settings.
 */
object ComponentToggler {
    @JvmStatic
    fun setComponentEnabled(context: Context, component: Class<*>, enabled: Boolean) {
        val state = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        context.packageManager.setComponentEnabledSetting(ComponentName(context, component), state, PackageManager.DONT_KILL_APP)
    }

    /** The `<meta-data>` value named [key] of the application, or "" when there is none. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getConfigValue(context: Context, key: String): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString() ?: ""
}
