package unnamed

import android.webkit.WebResourceResponse
import java.io.InputStream

/**
 * A local source of web resources: the content of a URL, or null when it has none.
 */
interface ResourceLoader {
    fun load(url: String?): InputStream?
}

/**
 * The local content of [url] as a UTF-8 response, typed by the extension of its file; null when the loader
 * has none.
 */
fun ResourceLoader.buildWebResourceResponse(url: String): WebResourceResponse? {
    val stream = load(url) ?: return null
    return WebResourceResponse(MimeTypes.getMimeType(UrlUtils.getFileExtension(url)), "UTF-8", stream)
}
