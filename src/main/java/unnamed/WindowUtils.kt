/*
 * Switches an activity's window in and out of full screen and sets the colour of its status bar.
 */
package unnamed

import android.app.Activity
import android.view.WindowManager

object WindowUtils {
    fun setFullScreen(activity: Activity, fullScreen: Boolean) {
        if (fullScreen) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        // The window draws the status bar colour only while it draws the system bar backgrounds.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }
}
