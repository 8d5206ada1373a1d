/*
 * Exposes a Flutter method channel on which clog is the one handled method; it builds a CommonLog
 * entry from the call's arguments and hands it to CommonLogClient. The channel is created and
 * bound on engine attach and unbound on detach, and any other method gets notImplemented.
 */
package unnamed

import com.bramenia.android.common.log.CommonLog
import com.bramenia.android.common.log.CommonLogClient
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ClogPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "zebra_clog")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "clog") {
            val url = call.argument<String>("url")
            // A missing url fails the call with args_invalid before anything is logged.
            if (url == null) {
                result.error("args_invalid", "url is empty", null)
                return
            }
            // Absent productId and appVersion fall back to ClogEndpoints values, and an absent
            // category below becomes level 2.
            val productId = call.argument<Int>("productId") ?: ClogEndpoints.currentClogIndex
            val appVersion = call.argument<String>("appVersion") ?: ClogEndpoints.clogHost
            val extras = call.argument<Map<String, Any?>>("extras")
            val level = call.argument<Int>("category") ?: 2
            val builder = CommonLog.Builder(url)
            builder.setLevel(level)
            builder.setProductId(productId)
            builder.setAppVersion(appVersion)
            // Each extra is stored as its toString text, so a null value is logged as the word
            // null.
            extras?.keys?.forEach {
                builder.put(it, extras[it].toString())
            }
            CommonLogClient.log(builder.build())
            result.success(true)
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
