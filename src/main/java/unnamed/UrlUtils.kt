package unnamed

import android.net.Uri

object UrlUtils {
    fun getFileExtension(url: String): String? {
        val questionIndex = url.indexOf('/')
        if (questionIndex < 0) {
            return null
        }
        val path = url.substring(questionIndex)
        val dotIndex = path.indexOf('.')
        if (dotIndex < 0) {
            return null
        }
        return path.substring(dotIndex + 1)
    }

    /**
     * Scheme, port, query and fragment are dropped; a missing host contributes an empty string.
     */
    fun getHostAndPath(url: String): String {
        val uri = Uri.parse(url)
        return (uri.host ?: "") + uri.path
    }
}
