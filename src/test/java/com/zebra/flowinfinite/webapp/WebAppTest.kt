/*
 * Tests the web app screens under Robolectric. It covers WebAppActivity stacking WebAppFragment
 * pages, each page's title bar and loading and failed-tip views, the JsBridge through which a page
 * calls native methods, the request proxy to the app's HTTP stack, and WebViewActivity. The page
 * side is played by invoking the bridge registered under NATIVE_NAME with a JSON message. Native
 * replies are read back from the last JavaScript the WebView evaluated. start registers the
 * application, initialises MMKV and starts Koin with a WeChatProvider, and stop ends Koin after
 * each test.
 */
package com.zebra.flowinfinite.webapp

import android.net.ConnectivityManager
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import com.tencent.mmkv.MMKV
import com.vallenix.android.ytkjsbridge.JsBridge
import com.vallenix.android.ytkjsbridge.NATIVE_NAME
import com.zebra.flowinfinite.webapp.activity.WebAppActivity
import com.zebra.flowinfinite.webapp.activity.WebViewActivity
import com.zebra.flowinfinite.webapp.fragment.WebAppFragment
import com.zebra.flowinfinite.wechat.WeChatUtil
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import standin.StandInServer
import standin.httpRoutes
import unnamed.AppContextHolder
import unnamed.DeviceIdProvider
import unnamed.ServerConfig
import unnamed.WeChatProvider

@RunWith(RobolectricTestRunner::class)
class WebAppTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        AppContextHolder.init(app)
        MMKV.initialize(app)
        startKoin { modules(module { single<WeChatProvider> { WeChatUtil } }) }
    }

    @After
    fun stop() = stopKoin()

    /**
     * idleFor runs the main-looper tasks that fall due within millis on Robolectric's clock, so
     * delays pass without real waiting.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun openWebApp(url: String, hideNavigation: Boolean = false, title: String? = null): WebAppActivity {
        val intent = Intent(app, WebAppActivity::class.java)
            .putExtra("url", url).putExtra("hideNavigation", hideNavigation).putExtra("title", title)
        // The 500 ms idle lets the first page's posted work finish before the test reads it.
        return Robolectric.buildActivity(WebAppActivity::class.java, intent).setup().get().also { idle(500) }
    }

    /**
     * Only WebAppFragment pages, in the fragment manager's order, so the last one is the top page.
     */
    private fun WebAppActivity.pages() = supportFragmentManager.fragments.filterIsInstance<WebAppFragment>()

    private fun WebView.loaded() = Uri.parse(shadowOf(this).lastLoadedUrl)

    /** What the page last got from native code. */
    private fun WebView.lastSent() =
        JSONObject(shadowOf(this).lastEvaluatedJavascript.substringAfter("receive(").dropLast(1))

    /**
     * The args of the last message sent, read as strings.
     */
    private fun WebView.event() = lastSent().getJSONArray("args").let { (0 until it.length()).map(it::getString) }

    /** A call of the page through its bridge: an event or a JS API method. */
    private fun WebView.page(name: String, vararg args: Any?, callbackId: Int? = null): JSONObject {
        // Builds the message the way the page's bridge sends it: name, args and an optional
        // callbackId.
        val message = JSONObject().put("name", name).put("args", JSONArray(args.toList()))
        callbackId?.let { message.put("callbackId", it) }
        val bridge = shadowOf(this).getJavascriptInterface(NATIVE_NAME) as JsBridge
        // invoke returns the immediate answer as JSON. The idle lets posted UI work, such as page
        // transitions, finish.
        return JSONObject(bridge.invoke(message.toString())).also { idle(500) }
    }

    private fun WebAppFragment.page(name: String, vararg args: Any?) = getWebView().page(name, *args)

    @Test
    fun webAppActivityStacksPagesReusesPreloadedOnesAndGoesBackPageByPage() {
        val activity = openWebApp("https://h5.example.com/a?x=1", hideNavigation = true, title = "A")
        val first = activity.pages().single()
        val loaded = first.getWebView().loaded()
        // The page is loaded with its own query plus hideNavigation, title and YFD_U set to the
        // device id.
        assertEquals("/a", loaded.path)
        assertEquals(listOf("1", "true", "A", DeviceIdProvider.getDeviceId()),
            listOf("x", "hideNavigation", "title", "YFD_U").map(loaded::getQueryParameter))
        // A translationX of 0 means the page has finished sliding in.
        assertEquals(0f, first.customViewContainer!!.translationX)

        assertEquals(0, first.page("navigateTo", "https://h5.example.com/b", false, "B").getInt("result"))
        val second = activity.pages().last()
        assertEquals(2, activity.pages().size)
        assertEquals(0f, second.customViewContainer!!.translationX)
        // first is no longer the top page, so navigateTo from it answers 1 and adds no page.
        assertEquals(1, first.page("navigateTo", "https://h5.example.com/x", false, "").getInt("result"))

        // preloadPage adds a page marked isPreload for that URL.
        second.page("preloadPage", "https://h5.example.com/c")
        val preloaded = activity.pages().last()
        assertTrue(preloaded.isPreload)
        assertEquals("https://h5.example.com/c", preloaded.url)
        // Navigating to the preloaded URL with an extra query reuses that page and loads it with
        // from=b, instead of adding a fourth page.
        second.page("navigateTo", "https://h5.example.com/c?from=b", false, "C")
        assertSame(preloaded, activity.pages().last())
        assertEquals(3, activity.pages().size)
        assertEquals("b", preloaded.getWebView().loaded().getQueryParameter("from"))

        activity.onBackPressed() // the page isn't ready: it closes itself
        idle(500)
        assertEquals(listOf(first, second), activity.pages())
        // The closed page's view is detached from its parent.
        assertNull(preloaded.customViewContainer!!.parent)

        second.page("jsReady")
        activity.onBackPressed() // a ready page hears "close" and closes itself
        assertEquals(listOf("close"), second.getWebView().event())
        // closeWebview from the page is what removes it.
        second.page("closeWebview")
        assertEquals(listOf(first), activity.pages())

        // redirectTo answers 0 and replaces the pages instead of stacking, so afterwards only d
        // remains.
        assertEquals(0, first.page("redirectTo", "https://h5.example.com/d", false).getInt("result"))
        idle(500) // d slides in, then a slides out
        val last = activity.pages().single()
        assertEquals("/d", last.getWebView().loaded().path)
        // navigateBack 1 on the only page finishes the activity.
        last.page("navigateBack", 1)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageShowsTitleLoadingAndFailedTipAndTalksToItsScript() {
        val activity = openWebApp("https://h5.example.com/p", title = "Poem")
        val page = activity.pages().single()
        val binding = page.getTitleBar()
        assertEquals(View.VISIBLE, binding.visibility)
        assertEquals("Poem", binding.getTitleView().text.toString())
        val root = page.requireView()
        val loading = root.findViewById<View>(unnamed.WebappIds.loadingView)
        val failed = root.findViewById<View>(unnamed.WebappIds.failedTipView)
        assertEquals(View.VISIBLE, loading.visibility)

        idle(30_000) // no jsReady in time
        // The failed tip takes the loading view's place.
        assertEquals(View.VISIBLE, failed.visibility)
        assertEquals(View.GONE, loading.visibility)
        failed.performClick() // retry
        idle(500)
        assertEquals(View.GONE, failed.visibility)
        assertEquals(View.VISIBLE, loading.visibility)

        val webView = page.getWebView()
        // jsReady hides the loading view and sends "show" to the page.
        webView.page("jsReady")
        assertEquals(View.GONE, loading.visibility)
        assertEquals(listOf("show"), webView.event())
        // A click on the title bar is passed to the page as clickStatusBar.
        binding.performClick()
        assertEquals(listOf("clickStatusBar"), webView.event())

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A connected Wi-Fi network plus a connectivity broadcast makes the page receive
        // sendNetworkStatus with "2".
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        idle()
        assertEquals(listOf("sendNetworkStatus", "2"), webView.event())

        // With hideNavigation true, the current page hears "hidden" and the new page shows no
        // title bar.
        webView.page("navigateTo", "https://h5.example.com/q", true, "")
        assertEquals(listOf("hidden"), webView.event())
        assertEquals(View.GONE, activity.pages().last().getTitleBar().visibility)
    }

    @Test
    fun requestProxiesGetPostAndPutThroughTheAppsHttpStack() {
        val server = StandInServer().apply { httpRoutes() }
        // Both base URLs point at the server, so the proxy reaches it whichever environment is on.
        ServerConfig.setBaseUrl(true, server.baseUrl)
        ServerConfig.setBaseUrl(false, server.baseUrl)
        val webView = openWebApp("https://h5.example.com/r").pages().single().getWebView()
        // The answer arrives asynchronously. The helper polls up to 100 times, 50 ms apart, for a
        // sent message whose responseId equals the callbackId, and returns its result.
        fun request(id: Int, method: String, url: String, body: JSONObject?): JSONObject {
            webView.page("request", method, url, body, callbackId = id)
            repeat(100) {
                idle()
                val sent = shadowOf(webView).lastEvaluatedJavascript?.let { webView.lastSent() }
                if (sent?.optInt("responseId") == id) return sent.getJSONObject("result")
                Thread.sleep(50)
            }
            throw AssertionError("no answer to $method $url")
        }
        try {
            val get = request(1, "GET", server.baseUrl + "echo/poems?id=3", null)
            assertEquals("application/json", get.getJSONObject("headers").getString("content-type"))
            assertEquals("id=3", get.getJSONObject("data").getString("query"))
            val post = request(2, "POST", server.baseUrl + "echo/poems", JSONObject().put("t", "静夜思"))
            assertEquals("""{"t":"静夜思"}""", post.getJSONObject("data").getString("body"))
            assertEquals("PUT", request(3, "PUT", server.baseUrl + "echo/p", null).getJSONObject("data").getString("method"))
            val missing = request(4, "GET", server.baseUrl + "missing", null)
            // A missing path gives an error of {}, but the response headers are still passed on.
            assertEquals("{}", missing.getString("error"))
            assertTrue(missing.has("headers"))
            // DELETE is not proxied.
            assertEquals("Unsupported method type", request(5, "DELETE", server.baseUrl + "echo/p", null).getString("error"))
            // A name the bridge does not know answers with an error field.
            assertTrue(webView.page("noSuchMethod").has("error"))
        } finally {
            server.close()
        }
    }

    @Test
    fun jsApiKeepsStorageSetsTitleAndWindowAndOpensOtherApps() {
        val activity = openWebApp("https://h5.example.com/s")
        val page = activity.pages().single()
        val webView = page.getWebView()
        // Keys are stored per key. Deleting one leaves the others, and deleting all clears k2 as
        // well.
        webView.page("webAddLocalStorage", "k", "v")
        webView.page("webAddLocalStorage", "k2", "v2")
        assertEquals("v", webView.page("webGetLocalStorage", "k").getString("result"))
        webView.page("webDeleteLocalStorage", "k")
        assertTrue(webView.page("webGetLocalStorage", "k").isNull("result"))
        webView.page("webDeleteAllLocalStorage")
        assertTrue(webView.page("webGetLocalStorage", "k2").isNull("result"))

        webView.page("setTitle", "静夜思")
        assertEquals("静夜思", page.getTitleBar().getTitleView().text.toString())
        webView.page("setStatusBar", true)
        // setStatusBar true sets the fullscreen flag on the decor view.
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)

        assertEquals(false, webView.page("wechatInstalled").getBoolean("result"))
        assertEquals(false, webView.page("isZebraInstalled", false).getBoolean("result"))
        webView.page("openAfLink", JSONObject().put("appStoreUrl", "market://details?id=z").put("downloadUrl", "https://dl.example.com/z.apk"))
        // With both URLs given, the activity starts the download URL.
        assertEquals("https://dl.example.com/z.apk", shadowOf(activity).nextStartedActivity.dataString)
        webView.page("openWebview", "https://h5.example.com/t", true, "T")
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(WebAppActivity::class.java.name, opened.component!!.className)
        // openWebview starts a new WebAppActivity and appends hideNavigation and title to the URL
        // as its query.
        assertEquals("https://h5.example.com/t?hideNavigation=true&title=T", opened.getStringExtra("url"))

        // a preloaded page's window actions wait until it shows
        webView.page("preloadPage", "https://h5.example.com/u")
        val preloaded = activity.pages().last()
        preloaded.getWebView().page("setStatusBarTranslucent")
        val translucent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        assertEquals(0, activity.window.attributes.flags and translucent)
        webView.page("navigateTo", "https://h5.example.com/u", false, "")
        // Showing the page applies the translucent-status request that was queued while it was
        // preloaded.
        assertEquals(translucent, activity.window.attributes.flags and translucent)
    }

    @Test
    fun webViewActivityShowsThePageWithItsTitleAndOpensAfLinks() {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("url", "https://www.example.com/help")
        val controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        val activity = controller.get()
        val webView = activity.findViewById<WebView>(unnamed.WebappIds.webView)
        assertEquals("https://www.example.com/help", shadowOf(webView).lastLoadedUrl)
        val titleBar = activity.findViewById<com.vallenix.android.zebraenglish.ui.navibar.TitleBar>(unnamed.WebappIds.titleBar)
        // A title equal to the page URL is ignored, so the bar keeps "Help".
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "Help")
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "https://www.example.com/help")
        assertEquals("Help", titleBar.getTitleView().text.toString())

        // The activity itself is the JavaScript interface registered as zfiWebView.
        val js = shadowOf(webView).getJavascriptInterface("zfiWebView") as WebViewActivity
        js.zfiOpenAfLink("""{"appStoreUrl":"market://details?id=z","downloadUrl":"https://dl.example.com/z.apk"}""")
        assertEquals("https://dl.example.com/z.apk", shadowOf(activity).nextStartedActivity.dataString)

        // The title bar's left view finishes the activity.
        titleBar.getLeftView().performClick()
        assertTrue(activity.isFinishing)
    }
}
