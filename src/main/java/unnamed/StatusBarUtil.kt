/*
 * Adjusts an activity's status bar in three ways: translucency through a window flag, a
 * transparent bar colour, and dark or light icon text through the decor view's visibility flags.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtil {
    fun setTranslucent(activity: Activity, translucent: Boolean) {
        if (translucent) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * The window draws the status bar's background itself, in the page's colour.
     */
    fun setup(activity: Activity) = WindowUtils.setStatusBarColor(activity, Color.TRANSPARENT)

    fun setDarkText(activity: Activity, dark: Boolean) {
        // The light-status-bar flag exists from API 23 (M) onward, so on older versions this call
        // does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clears only the light-status-bar flag and keeps every other visibility flag as it
            // was.
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
