/*
 * Stand-in for the Flutter embedding and engine, which no registry serves: the fragment that hosts a Flutter page,
 * its engine with a plugin registry, and the binary messenger behind method channels. There is no Dart VM: the
 * "Dart side" (a test, the start command) hands a call to a channel's handler with [BinaryMessenger.callFromDart]
 * and gets the reply; what native code sends to Dart is recorded in [BinaryMessenger.sentToDart]. The short names
 * (fe, w90, wb0, vb0, n90) that the app's code calls are the same classes.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @JvmField
    val a = method

    @JvmField
    val b = arguments

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?

    fun <T> a(key: String): T? = argument(key)
}

typealias vb0 = MethodCall

/** The Dart side's view of one reply. */
class DartReply(val status: String, val value: Any?, val message: String? = null) {
    override fun toString() = if (message == null) "$status: $value" else "$status: $value ($message)"
}

class BinaryMessenger {
    private val handlers = ConcurrentHashMap<String, MethodChannel.MethodCallHandler>()
    val sentToDart = CopyOnWriteArrayList<Pair<String, MethodCall>>()

    internal fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    internal fun send(channel: String, call: MethodCall) {
        sentToDart.add(channel to call)
    }

    /** A call from Dart on [channel]; no handler means the call is not implemented. */
    fun callFromDart(channel: String, method: String, arguments: Any?): DartReply {
        val reply = Reply()
        handlers[channel]?.onMethodCall(MethodCall(method, arguments), reply) ?: reply.notImplemented()
        return reply.dart ?: DartReply("no reply", null)
    }

    private class Reply : wb0.d {
        var dart: DartReply? = null

        override fun success(result: Any?) {
            dart = DartReply("success", result)
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            dart = DartReply("error", errorCode, errorMessage)
        }

        override fun notImplemented() {
            dart = DartReply("notImplemented", null)
        }
    }
}

open class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any? = null)

        fun error(errorCode: String = "error", errorMessage: String? = null, errorDetails: Any? = null)

        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setHandler(name, handler)

    fun invokeMethod(method: String, arguments: Any?) = messenger.send(name, MethodCall(method, arguments))
}

class wb0(messenger: BinaryMessenger, name: String) : MethodChannel(messenger, name) {
    interface d : Result {
        fun b(result: Any?) = success(result)

        fun c() = notImplemented()
    }

    fun e(handler: (MethodCall, d) -> Unit) = setMethodCallHandler { call, result -> handler(call, result as d) }
}

typealias FlutterChannel = MethodChannel

interface FlutterPlugin {
    class FlutterPluginBinding(val applicationContext: Context, val binaryMessenger: BinaryMessenger)

    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)
}

class FlutterEngine(context: Context) {
    class DartExecutor {
        val binaryMessenger = BinaryMessenger()

        fun j() = binaryMessenger
    }

    class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
        private val plugins = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()

        fun add(plugin: FlutterPlugin) {
            if (plugins.put(plugin.javaClass, plugin) == null) plugin.onAttachedToEngine(binding)
        }

        fun has(pluginClass: Class<out FlutterPlugin>) = plugins.containsKey(pluginClass)

        fun f(pluginClass: Class<out FlutterPlugin>) = has(pluginClass)

        fun removeAll() {
            plugins.values.forEach { it.onDetachedFromEngine(binding) }
            plugins.clear()
        }
    }

    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger))

    fun i() = dartExecutor

    fun q() = plugins
}

typealias w90 = FlutterEngine

/**
 * The fragment that shows a Flutter page: it makes its engine when attached and hands it to [g]
 * (configureFlutterEngine). The page itself is a plain view naming its route.
 */
open class FlutterFragment : Fragment() {
    lateinit var flutterEngine: FlutterEngine
        private set

    val initialRoute: String get() = arguments?.getString(ARG_INITIAL_ROUTE) ?: "/"

    open fun g(flutterEngine: FlutterEngine) {}

    fun j(): Activity? = activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        flutterEngine = FlutterEngine(context)
        g(flutterEngine)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = initialRoute }

    override fun onDetach() {
        flutterEngine.plugins.removeAll()
        super.onDetach()
    }

    fun handleBackPressed() = toDart("popRoute", null)

    fun onNewIntent(intent: Intent) = toDart("pushRoute", intent.data?.toString())

    fun onPostResume() = toDart("AppLifecycleState.resumed", null)

    fun onTrimMemory(level: Int) = toDart("memoryPressure", level)

    fun onUserLeaveHint() = toDart("userLeaveHint", null)

    private fun toDart(method: String, arguments: Any?) =
        flutterEngine.dartExecutor.binaryMessenger.send("flutter/platform", MethodCall(method, arguments))

    companion object {
        const val ARG_INITIAL_ROUTE = "initial_route"
    }
}

typealias fe = FlutterFragment

/** NewEngineFragmentBuilder: `c(class)`, `g(route)` (initialRoute), `b()` (build). */
class n90 private constructor(private val fragmentClass: Class<out FlutterFragment>) {
    private var route = "/"

    fun g(initialRoute: String) = apply { route = initialRoute }

    fun b(): FlutterFragment = fragmentClass.getDeclaredConstructor().newInstance().apply {
        arguments = Bundle().apply { putString(FlutterFragment.ARG_INITIAL_ROUTE, route) }
    }

    companion object {
        @JvmStatic
        fun c(fragmentClass: Class<out FlutterFragment>) = n90(fragmentClass)
    }
}

/** The plugin class whose presence tells that the generated plugins are registered. */
typealias ie = ClogPlugin
