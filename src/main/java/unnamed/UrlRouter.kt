package unnamed

import android.content.Intent
import android.net.Uri

/**
 * Opens a push link in the app. A web link opens as a web page; any other link is a route of the Flutter page:
 * MainActivity opens it (its `page`), and a running MainActivity gets it as a new intent, which its Flutter
 * fragment pushes as a route.
 */
object UrlRouter {
    private const val MAIN_ACTIVITY = "com.zebra.flowinfinite.flowinfinite.MainActivity"

    fun open(url: String) {
        val context = AppContextHolder.getAppContext()
        val uri = Uri.parse(url)
        if (uri.scheme == "http" || uri.scheme == "https") {
            WebAppHelper.openUrl(context, url)
            return
        }
        val intent = Intent().setClassName(context, MAIN_ACTIVITY).setData(uri).putExtra("page", url)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        context.startActivity(intent)
    }
}
