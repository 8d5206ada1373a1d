/*
 * Base for fragments that show H5 web-app pages in a WebView supplied by the subclass. Once the
 * activity exists, it installs ResourceWebViewClient and a download listener and configures the
 * WebView in H5 mode. Requests are answered first from CachedResourceLoader files, then from
 * getCachedResponse, which by default uses a lazily built YTKWebView, and otherwise from the
 * network. Page-finished and error events go to overridable hooks. The WebView pauses and resumes
 * with the fragment and is destroyed only if a view was ever created.
 */
package com.zebra.flowinfinite.webapp.fragment

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.vallenix.android.ytkwebview.YTKWebView
import com.zebra.flowinfinite.webapp.h5WebAppCacheStorage
import unnamed.AppContextHolder
import unnamed.CachedResourceLoader
import unnamed.DownloadHelper
import unnamed.MimeTypes
import unnamed.NativeSchemeHandler
import unnamed.UrlInterceptor
import unnamed.UrlUtils
import unnamed.WebViewConfigurator
import unnamed.WebViewUtils

abstract class BaseWebAppFragment : Fragment() {

    /**
     * Lazy, so the YTKWebView is built on the first cache lookup. By then a subclass override of
     * resourceCache is already in effect for the loader URL. It uses the application context
     * rather than the activity.
     */
    private val ytkWebView: YTKWebView by lazy {
        YTKWebView(
            AppContextHolder.getAppContext()
        ).also {
            it.initLoader(null, resourceCache.getLoaderUrl())
        }
    }

    /**
     * Lets onDestroy skip WebView teardown for a fragment that was destroyed before its view was
     * created.
     */
    private var viewCreated: Boolean = false

    /**
     * Called again in each lifecycle hook rather than stored, so the subclass should return the
     * same WebView instance each time.
     */
    abstract fun getWebView(): WebView

    protected open val resourceCache = h5WebAppCacheStorage

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // onActivityCreated follows onViewCreated, so the subclass's view already exists here.
        getWebView().webViewClient = ResourceWebViewClient()
        getWebView().setDownloadListener(this::onDownloadStart)
        WebViewConfigurator.configure(getWebView(), isH5App = true)
    }

    override fun onPause() {
        super.onPause()
        getWebView().onPause()
    }

    override fun onResume() {
        super.onResume()
        getWebView().onResume()
    }

    override fun onDestroy() {
        if (viewCreated) {
            // Runs before super.onDestroy.
            WebViewUtils.destroy(getWebView())
        }
        super.onDestroy()
    }

    protected open fun onPageLoaded(url: String?) {
        // Subclasses that override this without calling super leave the WebView's visibility
        // unchanged.
        getWebView().visibility = View.VISIBLE
    }

    protected open fun onLoadError(url: String?, errorCode: Int, errorMessage: String?) {}

    protected open fun getCachedResponse(url: String?): WebResourceResponse? {
        return ytkWebView.interceptUrl(url)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Returns without changes when the fragment is detached from its activity.
        val window = activity?.window ?: return
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // 竖屏
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                // 横屏
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    private inner class ResourceWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            onPageLoaded(url)
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            onLoadError(failingUrl, errorCode, description)
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // The WebResourceRequest overload exists from API 21. Only GET requests are looked up
            // in the cache, so POST and other methods always go to the network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request?.method == "GET") {
                    val url = request?.url?.toString()
                    if (url != null) {
                        // A null from the cache lookup falls back to default handling, which loads
                        // the resource normally.
                        return interceptRequest(url) ?: super.shouldInterceptRequest(view, request)
                    }
                }
            }
            return super.shouldInterceptRequest(view, request)
        }

        /**
         * Older overload that receives only the URL string. It uses the same cache path as the
         * request-based overload.
         */
        override fun shouldInterceptRequest(webView: WebView, url: String?): WebResourceResponse? {
            if (url != null) {
                return interceptRequest(url) ?: super.shouldInterceptRequest(webView, url)
            }
            return super.shouldInterceptRequest(webView, url as String?)
        }

        // Serves a locally cached file when one exists, otherwise asks the YTK web view's cache
        private fun interceptRequest(url: String): WebResourceResponse? {
            // getCachedFile can still return null after isCached is true. In that case the lookup
            // falls through to getCachedResponse.
            if (CachedResourceLoader.isCached(url)) {
                val file = CachedResourceLoader.getCachedFile(url)
                if (file != null) {
                    val path = file.absolutePath
                    // The MIME type comes from the file's own path. For example, a cached file
                    // ending in app.js gets whatever type MimeTypes maps that extension to.
                    val extension = UrlUtils.getFileExtension(path)
                    val mimeType = MimeTypes.getMimeType(extension)
                    // Every cached file is declared as UTF-8. The opened stream is handed to the
                    // WebView, which reads it.
                    return WebResourceResponse(mimeType, "UTF-8", file.inputStream())
                }
            }
            return getCachedResponse(url)
        }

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

    private fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // No download starts once the fragment is detached. Of the listener's arguments, only the
        // URL is passed on.
        activity ?: return
        DownloadHelper.startDownload(context, url)
    }
}
