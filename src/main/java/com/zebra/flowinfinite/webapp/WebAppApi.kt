/*
 * Exposes native actions to JavaScript running in a WebView, where page script calls the
 * JavascriptInterface methods on a thread other than the UI thread. Most methods therefore post
 * their work through runOnUiThread before touching the web app stack, the title bar, the window or
 * the page router. The activity is held only weakly, so once it is gone every UI action and
 * coroutine launch quietly does nothing. Navigation calls first ask webApiHandler whether this
 * page is the top of the stack and return 1 if not, 0 once the action is posted. request runs an
 * HTTP call on the IO dispatcher and hands headers plus data or error back through a callback,
 * while setStatusBarTranslucent may be queued until runPendingActions is called.
 */
package com.zebra.flowinfinite.webapp

import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.vallenix.android.zebraenglish.ui.navibar.TitleBar
import com.zebra.flowinfinite.net.CommonApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.koin.java.KoinJavaComponent
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.awaitResponse
import unnamed.ErrorHelper
import unnamed.StatusBarUtil
import unnamed.UrlParamsAppender
import unnamed.WeChatProvider
import unnamed.WebAppHelper
import unnamed.WebApiHandler
import unnamed.WebPageRouter
import unnamed.WebStorage

/**
 * Keeps the class and its members from being stripped by code shrinking, since page script reaches
 * these methods only by name at runtime.
 */
@Keep
class WebAppApi(context: FragmentActivity, private val webApiHandler: WebApiHandler) {

    companion object {
        private const val TAG = "WebAppApi"

        const val NETWORK_STATE_NONE: Int = 0
        const val NETWORK_STATE_4G: Int = 1
        const val NETWORK_STATE_WIFI: Int = 2
    }

    private fun log(message: String) {
        Log.i(TAG, message)
    }

    private fun logError(message: String, e: Throwable? = null) {
        Log.e(TAG, message, e)
    }

    /**
     * Callbacks deferred by runWhenShowing, kept in the order they arrived until runPendingActions
     * drains them.
     */
    private val pendingActionList = arrayListOf<() -> Unit>()
    /**
     * A weak reference lets the activity be collected while the WebView still holds this bridge;
     * getActivity then returns null.
     */
    private val activityReference = WeakReference(context)
    private fun getActivity(): FragmentActivity? {
        return activityReference.get()
    }

    private fun runOnUiThread(callback: () -> Unit) {
        getActivity()?.runOnUiThread {
            callback.invoke()
        }
    }

    /**
     * Runs the callback at once if the handler reports it is showing; otherwise it waits in
     * pendingActionList and runs only if runPendingActions is called later.
     */
    private fun runWhenShowing(callback: () -> Unit) {
        if (webApiHandler.isShowing()) {
            callback.invoke()
        } else {
            pendingActionList.add(callback)
        }
    }

    /**
     * The coroutine belongs to the activity's lifecycleScope, so it is cancelled when the activity
     * is destroyed and never started if the activity is already gone.
     */
    private fun launch(dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit) {
        getActivity()?.lifecycleScope?.launch(dispatcher) {
            block.invoke(this)
        }
    }

    /**
     * A 0 return from the navigation methods means only that the action was posted to the UI
     * thread, not that it finished.
     */
    private val ERROR_CODE_NOT_STACK_TOP = 1

    /**
     * Read from the handler on every access instead of being cached, so it follows whatever the
     * handler currently returns.
     */
    private val titleBar: TitleBar
        get() = webApiHandler.getTitleBar()

    private val webAppStack
        get() = webApiHandler.getWebAppStack()

    private val webView: WebView?
        get() = webApiHandler.getWebView()

    /**
     * Resolved lazily from Koin on the first call to wechatInstalled.
     */
    private val weChatUtils: WeChatProvider by KoinJavaComponent.inject(WeChatProvider::class.java)



    // region WebAppIface

    @JavascriptInterface
    fun closeWebview() = runOnUiThread {
        log("closeWebview")
        webApiHandler.close()
    }

    @JavascriptInterface
    fun isZebraInstalled(hd: Boolean): Boolean {
        return WebAppHelper.isAppInstalled(getActivity(), hd)
    }

    fun jsonObjectOf(vararg args: Pair<String, Any?>): JSONObject = JSONObject(mapOf(*args))

    /**
     * The stack-top check and the return value happen synchronously on the calling thread, while
     * popBack runs later on the UI thread.
     */
    @JavascriptInterface
    fun navigateBack(delta: Int): Int {
        log("navigateBack delta=$delta")
        if (!webApiHandler.isStackTop()) {
            log("abort navigateBack because is not stack top")
            return ERROR_CODE_NOT_STACK_TOP
        }

        runOnUiThread {
            webAppStack?.popBack(delta)
        }
        return 0
    }

    @JavascriptInterface
    fun navigateTo(url: String?, hideNavigation: Boolean, title: String?): Int {
        log("navigateTo url=$url, hideNavigation=$hideNavigation, title=$title")
        if (!webApiHandler.isStackTop()) {
            log("abort navigateTo because is not stack top")
            return ERROR_CODE_NOT_STACK_TOP
        }

        runOnUiThread {
            webAppStack?.loadWebAppWithParams(url, hideNavigation, title)
        }
        return 0
    }

    @JavascriptInterface
    fun openAfLink(params: JSONObject) {
        log("openAfLink params: $params")
        // Lets WebAppHelper pick between the two URLs given by the page.
        val url = WebAppHelper.chooseDownloadUrl(params.optString("appStoreUrl"), params.optString("downloadUrl"))
        // Failures from opening the URL are logged and not passed back to the page.
        try {
            getActivity()?.let {
                WebAppHelper.openUrl(it, url)
            }
        } catch (error: Throwable) {
            logError("openAfLink failed", error)
        }
    }

    @JavascriptInterface
    fun openWebview(url: String?, hideNavigation: Boolean, title: String?) = runOnUiThread {
        log("openWebview: url=$url  hideNavigation=$hideNavigation title=$title")
        // hideNavigation and title travel to the new page as URL parameters; a null url is passed
        // to the router as null, with no parameters added.
        WebPageRouter.openWebview(
            url?.let {
                UrlParamsAppender.appendParams(
                    it,
                    "hideNavigation" to hideNavigation,
                    "title" to title
                )
            }
        )
    }

    @JavascriptInterface
    fun openZebra(hd: Boolean) {
        WebAppHelper.openApp(getActivity(), hd)
    }

    @JavascriptInterface
    fun preloadPage(url: String?) = runOnUiThread {
        log("preloadPage url=$url")
        webAppStack?.preloadWebApp(url)
    }

    @JavascriptInterface
    fun redirectTo(url: String?, forceDestroy: Boolean): Int {
        // forceDestroy only appears in this log; the new page gets a callback that closes the
        // current web app.
        log("redirectTo url=$url, forceDestroy=$forceDestroy")
        if (!webApiHandler.isStackTop()) {
            log("abort redirectTo because is not stack top")
            return ERROR_CODE_NOT_STACK_TOP
        }

        runOnUiThread {
            webAppStack?.loadWebApp(url) {
                webApiHandler.close()
            }
        }
        return 0
    }

    @JavascriptInterface
    fun redirectToOld(url: String?, forceDestroy: Boolean): Int {
        log("redirectToOld url=$url, forceDestroy=$forceDestroy")
        if (!webApiHandler.isStackTop()) {
            log("abort redirectToOld because is not stack top")
            return ERROR_CODE_NOT_STACK_TOP
        }

        runOnUiThread {
            // The current web app closes before the router opens the new URL, both within the same
            // UI-thread task.
            webApiHandler.close()
            WebPageRouter.openWebview(url)
        }
        return 0
    }

    @JavascriptInterface
    fun request(method: String?, url: String?, body: JSONObject?, onReturn: (JSONObject) -> Unit) {
        log("request method=$method url=$url body=$body")
        launch(Dispatchers.IO) {
            try {
                // Thrown inside the try so a bad call reaches the page as an error callback
                // instead of failing the coroutine.
                if (method.isNullOrEmpty() || url.isNullOrEmpty()) throw IllegalStateException("url or method is illegal!")

                // A missing body or JSON null becomes an empty object, so POST and PUT send "{}".
                val fixedBody = if (body == null || body == JSONObject.NULL) JSONObject() else body
                val requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    fixedBody.toString()
                )

                // The match is case-sensitive: "get" falls through to the else branch and is
                // reported as an error.
                val call = when (method) {
                    "GET" -> {
                        CommonApi.commonService.get(url, HashMap<String,String>())
                    }
                    "POST" -> {
                        CommonApi.commonService.post(url, requestBody)
                    }
                    "PUT" -> {
                        CommonApi.commonService.put(url, requestBody)
                    }
                    else -> throw IllegalStateException("Unsupported method type")
                }

                val response = call.awaitResponse()

                val headers = JSONObject()
                // toMultimap keeps every value per header name, but only the last one is kept
                // here, so with two Set-Cookie headers the page sees only the second.
                response.headers().toMultimap().forEach { header ->
                    headers.put(header.key, header.value.last())
                }

                if (response.isSuccessful) {
                    val responseBody = response.body()?.string()
                    log("responseBody: $responseBody")

                    // The first token decides the shape: "[1,2]" becomes a JSONArray and "{}" a
                    // JSONObject, while a bare string such as "\"ok\"" makes the JSONObject
                    // constructor throw and ends in the catch below.
                    val responseData: Any? =  when {
                        responseBody.isNullOrEmpty() -> null
                        JSONTokener(responseBody).nextValue() is JSONArray -> JSONArray(responseBody)
                        else -> JSONObject(responseBody)
                    }
                    onReturn(jsonObjectOf("headers" to headers, "data" to responseData))
                } else {
                    val errorBody = response.errorBody()?.string()
                    log("errorBody: $errorBody")
                    onReturn(jsonObjectOf("headers" to headers, "error" to errorBody))
                }
            } catch (throwable: Throwable) {
                // Any failure, whether validation, network or parsing, returns just an error
                // description with no headers.
                logError("request failed", throwable)
                onReturn(jsonObjectOf("error" to ErrorHelper.describe(throwable)))
            }
        }
    }

    /**
     * Runs deferred callbacks in insertion order and only then empties the list.
     */
    fun runPendingActions() {
        pendingActionList.forEach {
            it.invoke()
        }
        pendingActionList.clear()
    }

    @JavascriptInterface
    fun setStatusBar(hidden: Boolean) = runOnUiThread {
        log("setStatusBar hidden=$hidden")
        getActivity()?.window?.decorView?.let { decorView ->
            var systemUiVisibility = decorView.systemUiVisibility
            // Hiding sets both the fullscreen and hide-navigation flags; showing clears only those
            // two with and/inv, leaving other flags as they were.
            systemUiVisibility = when (hidden) {
                true -> systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                false -> systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv() and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
            }

            // The immersive-sticky flag exists only from API 19, so older versions get the plain
            // flags alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                systemUiVisibility = when (hidden) {
                    true -> systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    false -> systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
                }
            }

            decorView.systemUiVisibility = systemUiVisibility
        }
    }

    @JavascriptInterface
    fun setStatusBarStyle(statusBarStyle: Int) = runOnUiThread {
        getActivity()?.let {
            log("setStatusBarStyle statusBarStyle:$statusBarStyle")
            // A style of 1 selects light text; any other value, including 0, selects dark text.
            StatusBarUtil.setDarkText(it, statusBarStyle != 1)
        }
    }

    @JavascriptInterface
    fun setStatusBarTranslucent() = runOnUiThread {
        // Posted to the UI thread first, and then either applied at once or deferred until the
        // handler is showing.
        runWhenShowing {
            log("setStatusBarTranslucent")
            getActivity()?.let {
                StatusBarUtil.setTranslucent(it, true)
            }
        }
    }

    @JavascriptInterface
    fun setTitle(title: String) = runOnUiThread {
        log("setTitle title:$title")
        titleBar.setTitle(title)
    }

    @JavascriptInterface
    fun webAddLocalStorage(key: String, value: String?) {
        log("webAddLocalStorage key = $key, value = $value")
        // The storage methods run directly on the calling thread with no UI-thread hop.
        WebStorage.getStorage().put(key, value)
    }

    @JavascriptInterface
    fun webDeleteAllLocalStorage() {
        log("webDeleteAllLocalStorage")
        WebStorage.getStorage().removeAll()
    }

    @JavascriptInterface
    fun webDeleteLocalStorage(key: String) {
        log("webDeleteLocalStorage key = $key")
        WebStorage.getStorage().remove(key)
    }

    @JavascriptInterface
    fun webGetLocalStorage(key: String): String? {
        return WebStorage.getStorage().get(key).also {
            log("webGetLocalStorage key = $key, value = $it")
        }

    }

    @JavascriptInterface
    fun wechatInstalled() :Boolean {
        return weChatUtils.isWeChatAvailable().also {
            log("wechatInstalled installed = $it")
        }
    }

    // endregion
}
