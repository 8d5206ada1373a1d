/*
 * Reports a tablet when the screen-size bits of the configuration are large or extra large.
 */
package unnamed

import android.content.res.Configuration

object DeviceUtil {
    fun isTablet(): Boolean {
        val configuration = AppContextHolder.getAppContext().resources.configuration
        return configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
