package com.zebra.flowinfinite.webapp.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import com.zebra.flowinfinite.common.utils.intentStringExtra
import com.zebra.flowinfinite.webapp.databinding.ActivityWebviewBinding
import org.json.JSONObject
import unnamed.NativeSchemeHandler
import unnamed.UrlInterceptor
import unnamed.WebAppHelper
import unnamed.WebViewConfigurator
import unnamed.WebViewUtils
import unnamed.WindowUtils
import unnamed.setClickAction

class WebViewActivity: FragmentActivity() {

    private val url: String? by intentStringExtra("url")
    private lateinit var binding: ActivityWebviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        WindowUtils.setFullScreen(this, true)
        WindowUtils.setStatusBarColor(this, Color.WHITE)
        super.onCreate(savedInstanceState)

        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initWebView()
        initTitleBar()
        // Runs after initWebView so the clients and the bridge are in place before the first
        // request.
        binding.webView.loadUrl(url.orEmpty())
    }

    override fun onDestroy() {
        super.onDestroy()
        // binding is always set in onCreate, so it is initialised by the time teardown runs.
        WebViewUtils.destroy(binding.webView)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            return
        }
        super.onBackPressed()
    }

    private fun initWebView() {
        WebViewConfigurator.configure(binding.webView, isH5App = false)

        binding.webView.setWebViewClient(NativeWebViewClient())
        binding.webView.setWebChromeClient(TitleChromeClient())
        // Registers the activity itself, so its @JavascriptInterface methods, here only
        // zfiOpenAfLink, are callable from page script as zfiWebView.zfiOpenAfLink(...).
        binding.webView.addJavascriptInterface(this, "zfiWebView")
    }

    private fun initTitleBar() {
        // Routes through onBackPressed so the title bar button steps back in history just like the
        // hardware back key.
        binding.titleBar.getLeftView().setClickAction { onBackPressed() }
    }

    private fun logInfo(message: String?) {
        Log.i("ZfiWebView", message)
    }

    private fun logError(message: String?, throwable: Throwable?) {
        Log.e("ZfiWebView", message, throwable)
    }

    private inner class NativeWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(webView: WebView, url: String?): Boolean {
            if (!url.isNullOrEmpty() && url.startsWith("native://")) {
                if (NativeSchemeHandler.handleNativeUrl(url)) {
                    return true
                }
            }
            if (UrlInterceptor.handle(webView, url)) {
                return true
            }
            return super.shouldOverrideUrlLoading(webView, url)
        }
    }

    private inner class TitleChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)

            // Page URLs reported as titles are not shown
            if (title?.startsWith("http://") == true || title?.startsWith("https://") == true) {
                return
            }

            // A null title clears the bar, because orEmpty turns it into an empty string.
            binding.titleBar.setTitle(title.orEmpty())
        }
    }

    /**
     * Page script passes a JSON string such as {"appStoreUrl":"…","downloadUrl":"…"}. optString
     * yields "" for a missing key, and WebAppHelper.chooseDownloadUrl picks between the two
     * values. A null or malformed string throws a JSONException, which the outer catch logs. The
     * inner catch logs failures to open the URL separately from parse failures.
     */
    @JavascriptInterface
    fun zfiOpenAfLink(params: String?) {
        try {
            val paramsObj = JSONObject(params.orEmpty())
            logInfo("openAfLink params: $paramsObj")
            val url = WebAppHelper.chooseDownloadUrl(paramsObj.optString("appStoreUrl"), paramsObj.optString("downloadUrl"))
            try {
                WebAppHelper.openUrl(this, url)
            } catch (e: Throwable) {
                logError("openAfLink failed", e)
            }
        } catch (e: Throwable) {
            logError("zfiOpenAfLink failed", e)
        }
    }
}
