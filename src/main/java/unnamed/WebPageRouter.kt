package unnamed

import android.content.Intent
import com.zebra.flowinfinite.webapp.activity.WebAppActivity

/**
 * Opens a web page of the app in a new H5 activity.
 */
object WebPageRouter {
    fun openWebview(url: String?) {
        if (url.isNullOrEmpty()) return
        val context = AppContextHolder.getAppContext()
        context.startActivity(
            Intent(context, WebAppActivity::class.java).putExtra("url", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
