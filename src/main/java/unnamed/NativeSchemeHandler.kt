package unnamed

import android.content.Intent
import android.net.Uri

/**
 * Routes a native:// link of a page to the app's own screen that declares it.
 */
object NativeSchemeHandler {
    /** False when no screen of the app takes the link. */
    fun handleNativeUrl(url: String): Boolean {
        val context = AppContextHolder.getAppContext()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName)
        if (intent.resolveActivity(context.packageManager) == null) return false
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}
