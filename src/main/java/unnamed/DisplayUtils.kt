/*
 * Converts dimension resources and dp to pixels.
 */
package unnamed

import androidx.annotation.DimenRes

/**
 * Screen metrics of the app's own resources.
 */
object DisplayUtils {
    @JvmStatic
    fun dimenToPx(@DimenRes id: Int): Int = AppContextHolder.getAppContext().resources.getDimensionPixelSize(id)

    /**
     * Adding 0.5 before truncating rounds to nearest: 10dp at density 2.625 gives 26.75, so 26px.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * AppContextHolder.getAppContext().resources.displayMetrics.density + 0.5f).toInt()
}
