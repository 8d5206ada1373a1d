/*
 * Shows a short toast using the application context, so no activity is needed.
 */
package unnamed

import android.widget.Toast

object ToastUtils {
    fun show(message: String) {
        Toast.makeText(AppContextHolder.getAppContext(), message, Toast.LENGTH_SHORT).show()
    }
}
