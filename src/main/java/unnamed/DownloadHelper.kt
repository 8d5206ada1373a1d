package unnamed

import android.content.Context

/**
 * A file a page links to is handed to the system, whose browser downloads it.
 */
object DownloadHelper {
    fun startDownload(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        WebAppHelper.openUrl(context, url)
    }
}
