/*
 * Checks how YTKWebView's loader answers web requests. It serves a matching asset first, otherwise
 * a file under the cache directory at <host>/<path>, with a mime type from the file's extension.
 * It answers nothing for a missing file or a file: url, and only GET requests are answered.
 */
package com.vallenix.android.ytkwebview

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class YTKWebViewTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh cache directory for each test instance.
     */
    private val cacheDir = File(app.cacheDir, "ytk").apply { deleteRecursively() }

    /**
     * Writes a cache file at the given key, creating its parent directories.
     */
    private fun cache(key: String, text: String) = File(cacheDir, key).apply { parentFile!!.mkdirs(); writeText(text) }

    private fun WebResourceResponse.text() = data.reader().readText()

    @Test
    fun interceptUrlAnswersFromAssetsFirstThenFromTheCacheWithTheFilesMimeType() {
        // Cached under the same name as the asset, so the asset's precedence can be seen below.
        cache("config.json", "cached config")
        cache("h5.example.com/js/app.js", "console.log(1)")
        val webView = YTKWebView(app).initLoader("", cacheDir.path)

        // The host of this url is "config.json", which matches an asset, so the asset's text is
        // served and not the cached one.
        val asset = webView.interceptUrl("https://config.json")!!
        assertEquals(app.assets.open("config.json").reader().readText(), asset.text())
        assertEquals("application/json", asset.mimeType)

        // The query string is ignored when looking up the cached file.
        val cached = webView.interceptUrl("http://h5.example.com/js/app.js?v=1.2")!!
        assertEquals("console.log(1)", cached.text())
        assertEquals("text/javascript", cached.mimeType)
        assertEquals("UTF-8", cached.encoding)

        assertNull(webView.interceptUrl("https://h5.example.com/js/missing.js"))
        // The cached file exists, but a file: url gets no answer.
        assertNull(webView.interceptUrl("file:///h5.example.com/js/app.js"))
    }

    @Test
    fun interceptRequestAnswersGetOnly() {
        cache("h5.example.com/index.html", "<html/>")
        val webView = YTKWebView(app).initLoader(null, cacheDir.path)

        assertEquals("<html/>", webView.interceptRequest(request("GET"))!!.text())
        // The same url sent as POST is not answered.
        assertNull(webView.interceptRequest(request("POST")))
    }

    private fun request(method: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://h5.example.com/index.html")
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = method
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
