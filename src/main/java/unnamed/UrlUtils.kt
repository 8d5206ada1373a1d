package unnamed

import android.net.Uri
import com.bramenia.android.common.log.utils.RequestCommonParams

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

    /**
     * The url with the common params (productId, YFD_U, sdkVersion) added to its query.
     */
    internal fun appendCommonParams(url: String, params: RequestCommonParams): String =
        params.getCommonParams().entries.fold(Uri.parse(url).buildUpon()) { builder, (key, value) ->
            builder.appendQueryParameter(key, value)
        }.build().toString()
}
