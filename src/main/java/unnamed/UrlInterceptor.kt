package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView

/**
 * Links a web view can't load (other apps' schemes: market://, weixin://, tel:, …) go to the app that
 * handles them.
 */
object UrlInterceptor {
    private val webSchemes = setOf("http", "https", "file", "about", "data", "javascript")

    /** True when the link was handed on; web links, and links no app handles, stay with the web view. */
    fun handle(webView: WebView, url: String?): Boolean {
        val uri = url?.let(Uri::parse) ?: return false
        if (uri.scheme == null || uri.scheme!!.lowercase() in webSchemes) return false
        val context = webView.context
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return runCatching { context.startActivity(intent) }.isSuccess
    }
}
