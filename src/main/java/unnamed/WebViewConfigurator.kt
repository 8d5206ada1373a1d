package unnamed

import android.annotation.SuppressLint
import android.webkit.WebView

object WebViewConfigurator {
    /**
     * Scripts and DOM storage on, for H5 apps and plain pages alike.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun configure(webView: WebView, isH5App: Boolean) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }
}
