/*
 * Hosts a web page in a WebView and exchanges events with its JavaScript through a bridge.
 * onActivityCreated installs the bridge and the native API, listens for the page's "jsReady"
 * event, and marks the WebView as initialized. loadUrl coroutines wait for that mark, then reset
 * the title and loading state and load the stored url with a device parameter appended. Outgoing
 * events go through a dynamic proxy of JsInterface backed by JsCaller, and "show"/"hidden" events
 * wait until the page has signalled ready. A main-looper message shows a retry tip if the page is
 * not ready within the timeout.
 */
package com.zebra.flowinfinite.webapp.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.vallenix.android.ytkjsbridge.JsCaller
import com.vallenix.android.ytkjsbridge.addJavascriptApi
import com.vallenix.android.ytkjsbridge.addPageEventListener
import com.vallenix.android.ytkjsbridge.installBridge
import com.vallenix.android.ytkjsbridge.setDebug
import com.zebra.flowinfinite.common.utils.gone
import com.zebra.flowinfinite.common.utils.visible
import com.zebra.flowinfinite.webapp.WebAppApi
import com.zebra.flowinfinite.webapp.WebAppStack
import com.zebra.flowinfinite.webapp.databinding.FragmentBaseWebappBinding
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import kotlin.coroutines.Continuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.AppConfig
import unnamed.AppContextHolder
import unnamed.ClickUtils
import unnamed.CoroutineUtils
import unnamed.DeviceIdProvider
import unnamed.LiveDataUtils
import unnamed.NetworkUtils
import unnamed.ToastUtils
import unnamed.UrlParamsAppender
import unnamed.UrlUtils
import unnamed.ValueCallback
import unnamed.WebAppHost
import unnamed.WebAppStackProvider

/**
 * [WebAppHost] 的实现
 */
class WebAppFragment : BaseWebAppFragment(), WebAppHost {

    /**
     * Created in initWebView, so it stays null until onActivityCreated has run; setShowing uses it
     * to run pending actions for preloaded pages.
     */
    var webAppApi: WebAppApi? = null

    private var networkReceiver: BroadcastReceiver? = null

    private lateinit var binding: FragmentBaseWebappBinding

    /**
     * Holds the URL without common params; buildStartUrl derives the loaded address from it, and
     * onUrlChanged compares against it before loadUrl overwrites it.
     */
    var url: String? = null

    var customViewContainer: FrameLayout? = null

    /**
     * Written only by setShowing; gates back-press handling and the "show" event.
     */
    private var showing = false

    /**
     * Read once from arguments; missing arguments or a missing key count as false.
     */
    private val preloadLazy by lazy {
        arguments?.getBoolean("isPreload", false) ?: false
    }

    val isPreload get() = preloadLazy

    /**
     * 30 * 1000 = 30000 ms before the retry tip appears.
     */
    private val timeoutMillis: Long = 30 * 1000

    /**
     * Built on first access and captures the WebView at that moment, so it must not be touched
     * before onCreateView inflates the binding.
     */
    private val jsInterfaceLazy by lazy {
        val jsCaller = JsCaller(getWebView())
        val handler = InvocationHandler { proxy, method, args ->
            val types = method.parameterTypes
            // This check uses the declared parameter type, while the two checks below use the
            // runtime last argument.
            val hasValueCallback = types.isNotEmpty() && ValueCallback::class.java.isAssignableFrom(types.last())
            val lastArg = args?.lastOrNull()
            when {
                hasValueCallback -> jsCaller.callWithValueCallback(method, args)
                // A Continuation as last argument means the interface method was a suspend
                // function.
                lastArg is Continuation<*> -> jsCaller.callSuspending(method, args)
                lastArg is Function1<*, *> -> {
                    // The trailing lambda is dropped from the argument list and receives the JS
                    // result instead.
                    val leadingArgs = args.take(args.size - 1).toTypedArray()
                    jsCaller.callForResult(method.name, *leadingArgs) { result -> (lastArg as Function1<Any?, Unit>).invoke(result) }
                }

                else -> jsCaller.call(method.name, *args, callback = null)
            }
        }
        // Every JsInterface call lands in the handler above; e.g. onEventTrigger("close") takes
        // the else branch as jsCaller.call("onEventTrigger", "close").
        Proxy.newProxyInstance(
            handler.javaClass.classLoader,
            arrayOf(JsInterface::class.java), handler
        ) as JsInterface
    }

    /**
     * Posted true once in onActivityCreated; postValue applies asynchronously on the main thread,
     * so a waiter may still suspend briefly after that.
     */
    private val webViewInited = MutableLiveData<Boolean>()
    /**
     * Set true by the page's jsReady event and back to false when the URL really changes.
     */
    private val jsReady = MutableLiveData<Boolean>()

    // 消息 1：加载超时，显示失败提示
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 1) {
            showFailedTip()
        }
        return@Handler true
    }

    /**
     * Returns at once if the page is already ready; otherwise suspends until the observer on this
     * fragment sees true, and is cancelled with lifecycleScope.
     */
    private suspend fun waitJsReady() {
        if (jsReadyLiveData.value == true) return
        suspendCancellableCoroutine<Unit> { continuation ->
            LiveDataUtils.observeValue(
                jsReadyLiveData,
                this,
                true
            ) {
                CoroutineUtils.resumeSafely(continuation, Unit)
            }
        }
    }

    private suspend fun waitWebViewInited() {
        if (webViewInited.value == true) return
        suspendCancellableCoroutine<Unit> { continuation ->
            LiveDataUtils.observeValue(
                webViewInited,
                this,
                true
            ) {
                CoroutineUtils.resumeSafely(continuation, Unit)
            }
        }
    }

    /**
     * Returns true when consumed: a ready page receives "close" and decides itself, a page not yet
     * ready is closed through the stack. False lets the caller handle back.
     */
    fun handleBackPress() = if (showing) {
        if (jsReady.value == true) {
            triggerJsEvent("close")
        } else {
            close()
        }
        true
    } else {
        false
    }

    override fun getWebView() = binding.webView

    override fun getContentWebView(): WebView = getWebView()

    override fun onLoadError(failingUrl: String?, code: Int, desc: String?) {
        super.onLoadError(failingUrl, code, desc)
        // Only a failure of the exact start URL, params included, shows the retry tip; failures of
        // other requests are ignored here.
        if (failingUrl == buildStartUrl()) {
            hideLoadingView()
            binding.failedTipView.visible()
        }
    }

    private fun addEventListener() {
        addPageEventListener(getWebView(), "jsReady", {
            jsReadyLiveData.postValue(true)
            hideLoadingView()
            binding.failedTipView.gone()
            // The page loaded in time, so the pending timeout must not show the failure tip.
            handler.removeMessages(1)
        })
    }

    /**
     * E.g. adds YFD_U=<device id> to the query.
     */
    private fun appendCommonParams(url: String): String {
        return UrlParamsAppender.appendParams(
            url,
            "YFD_U" to DeviceIdProvider.getDeviceId()
        )
    }

    private fun onUrlChanged(newUrl: String?, force: Boolean) {
        // Without force, reloading a URL that normalizes to the current one keeps the title,
        // loading view and ready state.
        if (force || UrlUtils.normalize(url) != UrlUtils.normalize(newUrl)) {
            showLoadingView()
            resetTitle()
            jsReadyLiveData.postValue(false)
        }
    }

    fun triggerJsEvent(name: Any) {
        jsInterface.onEventTrigger(name)
    }

    fun triggerJsEventWithData(name: String, data: String?) {
        jsInterface.onEventTrigger(name, data)
    }

    val jsReadyLiveData: MutableLiveData<Boolean> get() = jsReady

    val jsInterface: JsInterface get() = jsInterfaceLazy

    private fun buildStartUrl(): String? {
        // Null or empty url gives null, and loadUrl then loads an empty string.
        return url?.takeIf { it.isNotEmpty() }?.let(::appendCommonParams)
    }

    override fun isShowing(): Boolean = showing

    private fun hideLoadingView() {
        if (isLoadingEnabled()) {
            binding.loadingView.gone()
        }
    }

    private fun initView() {
        ClickUtils.setOnClick(binding.failedTipView) {
            // Offline taps only show a toast and leave the tip visible.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastUtils.show("网络错误，请重试")
            } else {
                if (jsReadyLiveData.value != true) {
                    // Removing first keeps at most one timeout pending per retry.
                    handler.removeMessages(1)
                    handler.sendEmptyMessageDelayed(1, timeoutMillis)
                    getWebView().clearView()
                    showLoadingView()
                    // force makes onUrlChanged reset the loading state even though the URL is
                    // unchanged.
                    loadUrl(url, true)
                }
                binding.failedTipView.gone()
            }
        }
        binding.failedTipView.setTip("加载失败，点击重试")
        ClickUtils.setOnClick(binding.titleBar) {
            triggerJsEvent("clickStatusBar")
        }
        ClickUtils.setOnClick(binding.titleBar.getLeftView()) {
            handleBackPress()
        }
        resetTitle()
    }

    /**
     * 随着initView启动时调用
     */
    private fun initWebView() {
        // The bridge goes in before the API is added and before page listeners are registered.
        installBridge(getWebView())
        setDebug(getWebView(), AppConfig.isDebug())
        val webAppApi = WebAppApi(requireActivity(), this)
        addJavascriptApi(getWebView(), webAppApi)
        this.webAppApi = webAppApi
    }

    /**
     * Returns the launched Job; a null url does nothing. The WebView must be initialized before
     * the URL is compared, parsed and stored.
     */
    fun loadUrl(url: String?, force: Boolean = false) = lifecycleScope.launch {
        url ?: return@launch
        waitWebViewInited()
        onUrlChanged(url, force)
        parseUrlParams(url)
        this@WebAppFragment.url = url
        getWebView().loadUrl(buildStartUrl() ?: "")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initWebView()
        addEventListener()
        // Posted after the bridge and API are in place, so pending loadUrl calls reach a
        // configured WebView.
        webViewInited.postValue(true)
        initView()
        registerNetworkReceiver()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentBaseWebappBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending timeout from showing the tip after destruction.
        handler.removeMessages(1)
        networkReceiver?.let {
            AppContextHolder.getAppContext().unregisterReceiver(it)
        }
    }

    override fun onPause() {
        super.onPause()
        notifyJsPaused()
    }

    override fun onResume() {
        super.onResume()
        notifyJsResumed()
    }

    override fun isTopFragment(): Boolean {
        // Without a stack the fragment counts as top.
        return getWebAppStack()?.isTopFragment(this) ?: true
    }

    override fun getWebAppStack(): WebAppStack? {
        return (getHostActivity() as? WebAppStackProvider)?.getWebAppStack()
    }

    override fun getTitleBar() = binding.titleBar

    override fun close() {
        getWebAppStack()?.closeWebApp(this)
    }

    fun notifyJsPaused() {
        // Unlike notifyJsResumed this does not check showing.
        if (!isTopFragment()) return
        lifecycleScope.launch {
            waitJsReady()
            triggerJsEvent("hidden")
        }
    }

    fun notifyJsResumed() {
        if (showing && isTopFragment()) {
            lifecycleScope.launch {
                waitJsReady()
                triggerJsEvent("show")
            }
        }
    }

    private fun parseUrlParams(url: String?) {
        url ?: return
        // Parse failures are swallowed and leave the title bar unchanged.
        runCatching {
            val parsedUri = Uri.parse(url)
            val hideNavigation = parsedUri.getBooleanQueryParameter("hideNavigation", false)
            val title = parsedUri.getQueryParameter("title")
            updateTitleBar(hideNavigation, title)
        }
    }

    private fun registerNetworkReceiver() {
        // Reuses an existing receiver instance instead of creating another.
        if (networkReceiver == null) {
            networkReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Sent to JS as "0" offline, "2" on Wi-Fi, "1" for any other connection.
                    val connected = when {
                        NetworkUtils.isNetworkConnected().not() -> 0
                        NetworkUtils.isWifi() -> 2
                        else -> 1
                    }
                    triggerJsEventWithData("sendNetworkStatus", connected.toString())
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        AppContextHolder.getAppContext().registerReceiver(networkReceiver, intentFilter)
    }

    private fun resetTitle() {
        binding.titleBar.setTitle("")
    }

    /**
     * Setting false only records the state and leaves any pending timeout in place.
     */
    fun setShowing(showing: Boolean) {
        this.showing = showing
        if (showing) {
            if (jsReady.value != true) {
                // Starts the load timeout only if the page has not signalled ready yet.
                handler.sendEmptyMessageDelayed(1, timeoutMillis)
            }
            notifyJsResumed()
            if (isPreload) {
                webAppApi?.runPendingActions()
            }
        }
    }

    private fun updateTitleBar(hideNavigation: Boolean, title: String?) {
        binding.titleBar.apply {
            setVisibility(if (hideNavigation) View.GONE else View.VISIBLE)
            setTitle(title ?: "")
        }
        // Hidden navigation moves the back button onto the failure tip so the user can still
        // leave.
        binding.failedTipView.setShowBackButton(hideNavigation)
    }

    fun showFailedTip() {
        // The timeout message can fire after the fragment is removed, so the view is touched only
        // while attached.
        if (isAdded && isDetached.not()) {
            hideLoadingView()
            binding.failedTipView.visible()
        }
    }

    private fun showLoadingView() {
        if (isLoadingEnabled()) {
            binding.loadingView.visible()
        }
    }

    /**
     * Always true, so the loading view is shown and hidden unconditionally.
     */
    private fun isLoadingEnabled(): Boolean {
        return true
    }

    @Keep
    interface JsInterface {

        fun onEventTrigger(name: Any)

        fun onEventTrigger(name: String, data: String?)
    }
}
