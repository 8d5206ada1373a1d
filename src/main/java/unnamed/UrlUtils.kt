package unnamed

import android.net.Uri
import com.bramenia.android.common.log.utils.RequestCommonParams

object UrlUtils {
    fun getFileExtension(url: String): String? {
        val path = url.substringBefore('#').substringBefore('?')
        val slashIndex = path.lastIndexOf('/')
        if (slashIndex < 0) {
            return null
        }
        val name = path.substring(slashIndex)
        val dotIndex = name.lastIndexOf('.')
        if (dotIndex < 0) {
            return null
        }
        return name.substring(dotIndex + 1)
    }

    /**
     * The URL's host and path, so that URLs of one page compare equal; null stays null.
     */
    fun normalize(url: String?): String? = url?.let { getHostAndPath(it) }

    /**
     * Scheme, port, query and fragment are dropped; a missing host contributes an empty string.
     */
    fun getHostAndPath(url: String): String {
        val uri = Uri.parse(url)
        return (uri.host ?: "") + uri.path
    }

    /**
     * The url with the common params (productId, YFD_U, sdkVersion) added to its query.
     */
    internal fun appendCommonParams(url: String, params: RequestCommonParams): String =
        params.getCommonParams().entries.fold(Uri.parse(url).buildUpon()) { builder, (key, value) ->
            builder.appendQueryParameter(key, value)
        }.build().toString()
}
