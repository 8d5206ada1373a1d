/*
 * Wraps a ResourceLoader so that page requests can be answered from locally stored copies. Callers
 * may set the directories with initLoader. If they don't, the first intercept call creates a
 * default loader and keeps it. Both intercept paths pass the URL to buildWebResourceResponse on
 * that loader.
 */
package com.vallenix.android.ytkwebview

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import unnamed.ResourceLoader
import unnamed.YTKWebViewClient
import unnamed.buildWebResourceResponse

/**
 * 拦截页面的资源请求，并从 assets、cache 目录中直接使用本地版本替换
 */
class YTKWebView(context: Context) {

    /**
     * Only the application context is kept, so the Context passed in is not retained.
     */
    private val appContext = context.applicationContext

    private var resourceLoader: ResourceLoader? = null

    private val ytkWebViewClient: YTKWebViewClient by lazy {
        YTKWebViewClient(this@YTKWebView)
    }

    /**
     * 初始资源拦截器，如果不调用使用默认的
     */
    fun initLoader(assetsDirectory: String? = null,
                   cacheDirectory: String? = null): YTKWebView {
        // Replaces any loader already present, including a default one created by an earlier
        // intercept call.
        resourceLoader = DefaultCacheResourceLoader(appContext, assetsDirectory, cacheDirectory)
        return this
    }

    private fun getResourceLoader(): ResourceLoader = run {
        // Creates the default loader on first use when initLoader was never called, then caches
        // it.
        resourceLoader ?: DefaultCacheResourceLoader(appContext).also {
            resourceLoader = it
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun interceptRequest(request: WebResourceRequest?): WebResourceResponse? {
        request ?: return null
        // Requests other than GET, such as POST, return null and are never looked up.
        if (request.method == "GET") {
            val url = request.url.toString()
            getResourceLoader()?.also {
                return it.buildWebResourceResponse(url)
            }
        }
        return null
    }

    /**
     * Takes a raw URL, so there is no method check: every non-null URL is looked up.
     */
    fun interceptUrl(url: String?): WebResourceResponse? {
        url?.also {
            getResourceLoader().also {
                return it.buildWebResourceResponse(url)
            }
        }
        return null
    }
}
