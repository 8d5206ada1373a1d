/*
 * Hosts a Flutter screen in a fragment and answers its native requests over one method channel.
 * When the engine is configured, the fragment registers plugins, installs onMethodCall as the
 * channel's handler and passes the channel to Channel so native code can send to Dart. Each
 * incoming call is routed by its method name to NativeBridge or switchEnvironment. Arguments are
 * checked first, and every call is answered with success, error or notImplemented. RouteBuilder
 * creates the fragment with a new engine whose initial route is a path plus an encoded query
 * string.
 */
package unnamed

import android.net.Uri
import com.zebra.flowinfinite.common.utils.switchEnvironment
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

open class FlowChannelPlugin : FlutterFragment() {

    /**
     * Calls super first and then wires the channel. The handler set here answers every call Dart
     * makes on that channel name for as long as this engine lives.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Generated plugins are registered only when the engine's lookup of ClogPlugin returns false.
        if (!flutterEngine.plugins.has(ClogPlugin::class.java)) {
            GeneratedPluginRegistrant.registerWith(flutterEngine)
        }
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.zebra.flowinfinite.classicalpoetry")
        channel.setMethodCallHandler { call, result ->
            onMethodCall(call, result)
        }
        // Recognition results go to Dart on the same channel.
        Channel.setChineseReciteChannel(channel)
    }

    /**
     * Called with each incoming call before it is dispatched. Its body is empty, so it changes
     * nothing.
     */
    fun onCallReceived(call: MethodCall) {}

    fun setDebugFlag(isDebug: Boolean) {}


    /**
     * An exception from any branch (an argument of the wrong type, say) is answered as an error.
     */
    private fun onMethodCall(call: MethodCall, result: MethodChannel.Result) = runCatching {
        onCallReceived(call)
        // Arguments arrive in two shapes. Some methods, such as zfiIsZebraInstalled, read a named
        // key from a map with call.argument. Others, such as zfiOpenOuterBrowser, zfiOnUserLogin,
        // the cookie methods and zfiSwitchNetwork, cast the whole argument with as?, so a value of
        // the wrong type becomes null and gets an error reply.
        when (call.method) {
            "zfiIsZebraInstalled" -> {
                val hd = call.argument<Boolean>("hd")
                // A missing hd key is rejected before NativeBridge is reached, because the bridge
                // is given a non-null Boolean.
                if (hd == null) {
                    result.error("no hd param")
                } else {
                    result.success(NativeBridge.isZebraInstalled(activity = activity, hd = hd))
                }
            }

            "zfiGetAndroidAbi" -> {
                result.success(NativeBridge.getDeviceType())
            }

            "zfiGetAppBuildMode" -> {
                result.success(NativeBridge.getPackageModeValue())
            }

            "zfiOpenOuterBrowser" -> {
                val url = call.arguments as? String
                if (url == null) {
                    result.error()
                } else {
                    NativeBridge.openUrl(url)
                    result.success()
                }

            }

            "zfiOpenZebra" -> {
                val hd = call.argument<Boolean>("hd")
                if (hd == null) {
                    result.error("no hd param")
                } else {
                    NativeBridge.openZebra(activity = activity, hd)
                    result.success()
                }
            }

            "zfiExit" -> {
                NativeBridge.closeActivity(activity)
                // Replies 0 rather than an empty success, after the activity has been handed to
                // closeActivity.
                result.success(0)
            }

            "zfiOnUserLogin" -> {
                val userId = call.arguments as? Int
                if (userId == null) {
                    result.error()
                } else {
                    NativeBridge.onUserLogin(userId)
                    result.success()
                }
            }

            "zfiSetCookies" -> {
                // The cast only tests that the argument is a List; the element types are not
                // checked here.
                val cookies = call.arguments as? List<String>
                if (cookies == null) {
                    result.error()
                } else {
                    NativeBridge.addCookies(cookies)
                    result.success()
                }
            }

            "zfiDeleteCookies" -> {
                val cookies = call.arguments as? List<String>
                if (cookies == null) {
                    result.error()
                } else {
                    NativeBridge.deleteCookies(cookies)
                    result.success()
                }
            }

            "zfiSwitchNetwork" -> {
                val flag = call.arguments as? Int
                if (flag == null) {
                    result.error()
                } else {
                    // Only 0 and 2 switch the environment, to false and true respectively. Any
                    // other integer, 1 for example, leaves the environment as it is and is still
                    // answered with success.
                    when (flag) {
                        0 -> {
                            switchEnvironment(false)
                        }

                        2 -> {
                            switchEnvironment(true)
                        }
                    }
                    result.success()
                }
            }

            "zfiGetDeviceId" -> {
                result.success(NativeBridge.getDeviceId())
            }

            "zfiCheckWechatInstalled" -> {
                result.success(NativeBridge.isWeChatAvailable())
            }

            "zfiInitSdks" -> {
                NativeBridge.initSdk()
                result.success(0)
            }

            "zfiOpenAfLink" -> {
                // Missing keys fall back to an empty string, so the check below rejects an absent
                // URL and an empty one alike.
                val appStoreUrl = call.argument<String>("appStoreUrl") ?: ""
                val downloadUrl = call.argument<String>("downloadUrl") ?: ""
                if (appStoreUrl.isEmpty() || downloadUrl.isEmpty()) {
                    result.error("appStoreUrl or downloadUrl is empty")
                } else {
                    NativeBridge.openAppStoreOrDownload(appStoreUrl = appStoreUrl, downloadUrl = downloadUrl)
                    result.success()
                }
            }

            "zfiStartForegroundServiceAndroid" -> {
                // A missing title is passed on as an empty string instead of being rejected.
                val title = call.argument<String>("title") ?: ""
                result.success(NativeBridge.startForegroundService(title))
            }

            "zfiStopForegroundServiceAndroid" -> {
                result.success(NativeBridge.stopForegroundService())
            }

            "zfiGetAndroidVendor" -> {
                result.success(NativeBridge.getVendorName())
            }

            "zfiSwitchGetLatest" -> {
                val key = call.argument<String>("key")
                // defaultValue may be of any type the codec delivers; only its absence or a null
                // value is rejected.
                val defaultValue = call.argument<Any>("defaultValue")
                if (key == null || defaultValue == null) {
                    result.error()
                } else {
                    result.success(NativeBridge.getSwitchValue(key, defaultValue))
                }
            }

            else -> result.notImplemented()
        }
    }.onFailure { result.error(errorMessage = it.toString()) }

    /**
     * fragmentClass lets a subclass of FlowChannelPlugin be created instead of this class.
     */
    class RouteBuilder(private val fragmentClass: Class<out FlowChannelPlugin> = FlowChannelPlugin::class.java) {

        private var route: String = "/"

        private var queryParams: Map<String, String>? = null

        fun setRoute(route: String): RouteBuilder {
            this.route = route
            return this
        }

        fun setQueryParams(params: Map<String, String>?): RouteBuilder {
            queryParams = params
            return this
        }

        /**
         * Builds the URL first and passes it to initialRoute before calling build().
         */
        fun <T : FlowChannelPlugin> build(): T = FlutterFragment.NewEngineFragmentBuilder(fragmentClass).apply { initialRoute(buildUrl()) }.build()

        /**
         * Each value is percent-encoded with Uri.encode, keys are copied as they are, and the
         * pairs are joined with &. For route /poem and params {id=a b} the result is
         * /poem?id=a%20b. A null or empty map yields the route alone.
         */
        fun buildUrl(): String {
            val params = mutableListOf<String>()
            queryParams?.let {
                for (key in queryParams!!.keys) {
                    val value = queryParams!![key] ?: continue
                    params.add("$key=${Uri.encode(value)}")
                }
            }
            if (params.isNotEmpty()) {
                return "$route?${params.joinToString("&")}"
            }
            return route
        }

    }

}
