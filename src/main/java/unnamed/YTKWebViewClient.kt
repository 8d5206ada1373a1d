package unnamed

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vallenix.android.ytkwebview.YTKWebView

/**
 * Answers a page's requests from the local resources of a YTKWebView when it has them.
 */
class YTKWebViewClient(private val ytkWebView: YTKWebView) : WebViewClient() {
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        ytkWebView.interceptRequest(request) ?: super.shouldInterceptRequest(view, request)
}
