@file:JvmName("YtkJsBridge")

package com.vallenix.android.ytkjsbridge

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import org.json.JSONArray
import org.json.JSONObject
import unnamed.Logger
import unnamed.ValueCallback

/** The page's entry to native code: `window.ytkJsBridgeNative.invoke(message)`. */
const val NATIVE_NAME = "ytkJsBridgeNative"

/**
 * The bridge of one WebView. The page sends JSON messages to [invoke]:
 * - `{"name", "args": [...], "callbackId"?}` fires the event [name] heard through [addPageEventListener], or calls the
 *   `@JavascriptInterface` method [name] of an API object added through [addJavascriptApi]. The method's return value is
 *   answered as `{"result"}` (`{"error"}` when it fails); a trailing callback parameter (a Kotlin function or
 *   a [ValueCallback]) answers later, as `{"responseId": callbackId, "result"}`.
 * - `{"responseId", "result"}` answers a call that native code made with a callback.
 * Native code sends both kinds to the page as `window.ytkJsBridge.receive(message)`.
 */
class JsBridge internal constructor(webView: WebView) {
    private val webViewRef = WeakReference(webView)
    private val main = Handler(Looper.getMainLooper())
    private val ids = AtomicInteger()
    private val callbacks = ConcurrentHashMap<Int, (Any?) -> Unit>()
    internal val apis = CopyOnWriteArrayList<Any>()
    internal val listeners = CopyOnWriteArrayList<Pair<String, () -> Unit>>()

    @Volatile
    internal var debug = false

    @JavascriptInterface
    fun invoke(message: String): String {
        if (debug) Logger.log("YtkJsBridge", "page -> native $message")
        val json = JSONObject(message)
        if (json.has("responseId")) {
            callbacks.remove(json.getInt("responseId"))?.invoke(json.opt("result").orNull())
            return "{}"
        }
        val name = json.getString("name")
        val args = json.optJSONArray("args") ?: JSONArray()
        val heard = listeners.filter { it.first == name }
        if (heard.isNotEmpty()) {
            onMain { heard.forEach { it.second() } }
            return "{}"
        }
        return try {
            JSONObject().put("result", JSONObject.wrap(call(name, args, json.opt("callbackId"))))
        } catch (error: Throwable) {
            val cause = (error as? InvocationTargetException)?.targetException ?: error
            JSONObject().put("error", cause.message ?: cause.toString())
        }.toString()
    }

    private fun call(name: String, args: JSONArray, callbackId: Any?): Any? {
        for (api in apis) {
            val method = api.javaClass.methods.firstOrNull {
                it.name == name && it.isAnnotationPresent(JavascriptInterface::class.java) && fits(it, args.length())
            } ?: continue
            val types = method.parameterTypes
            val values = Array(types.size) { i ->
                if (i == args.length()) answer(callbackId, types[i]) else convert(args.opt(i).orNull(), types[i])
            }
            return method.invoke(api, *values)
        }
        throw NoSuchMethodException(name)
    }

    private fun fits(method: Method, count: Int): Boolean {
        val types = method.parameterTypes
        return types.size == count || (types.size == count + 1 && isCallback(types.last()))
    }

    private fun isCallback(type: Class<*>) =
        Function1::class.java.isAssignableFrom(type) || ValueCallback::class.java.isAssignableFrom(type)

    private fun answer(callbackId: Any?, type: Class<*>): Any {
        val reply = { result: Any? ->
            if (callbackId != null) {
                post(JSONObject().put("responseId", callbackId).put("result", JSONObject.wrap(result)))
            }
        }
        return if (ValueCallback::class.java.isAssignableFrom(type)) ValueCallback<Any?> { reply(it) } else reply
    }

    private fun convert(value: Any?, type: Class<*>): Any? = when (type) {
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType ->
            value as? Boolean ?: value?.toString().toBoolean()
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> (value as? Number)?.toInt() ?: value?.toString()?.toIntOrNull() ?: 0
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> (value as? Number)?.toLong() ?: value?.toString()?.toLongOrNull() ?: 0L
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> (value as? Number)?.toDouble() ?: value?.toString()?.toDoubleOrNull() ?: 0.0
        String::class.java -> value?.toString()
        else -> value
    }

    /** Calls the page's function [name] with [args]; [callback] gets the page's answer. */
    fun send(name: String, args: Array<out Any?>, callback: ((Any?) -> Unit)?) {
        val message = JSONObject().put("name", name).put("args", JSONArray(args.map { JSONObject.wrap(it) }))
        if (callback != null) {
            val id = ids.incrementAndGet()
            callbacks[id] = callback
            message.put("callbackId", id)
        }
        post(message)
    }

    private fun post(message: JSONObject) {
        if (debug) Logger.log("YtkJsBridge", "native -> page $message")
        onMain {
            webViewRef.get()?.evaluateJavascript("window.ytkJsBridge && window.ytkJsBridge.receive($message)", null)
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    private fun Any?.orNull() = if (this == JSONObject.NULL) null else this
}

private val bridges = WeakHashMap<WebView, JsBridge>()

/** The WebView's bridge, installed on first use. */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
fun bridgeOf(webView: WebView): JsBridge = synchronized(bridges) {
    bridges.getOrPut(webView) {
        webView.settings.javaScriptEnabled = true
        JsBridge(webView).also { webView.addJavascriptInterface(it, NATIVE_NAME) }
    }
}

/** Native calls into the page, made through a proxy of an interface (see [callWithValueCallback] and [callSuspending]) or by name. */
class JsCaller(webView: WebView) {
    private val bridge = bridgeOf(webView)

    fun call(name: String, vararg args: Any?, callback: ((Any?) -> Unit)? = null) = bridge.send(name, args, callback)

    fun callForResult(name: String, vararg args: Any?, cb: (Any?) -> Unit) = bridge.send(name, args, cb)

    /** A call whose last parameter is a [ValueCallback], which gets the page's answer. */
    @Suppress("UNCHECKED_CAST")
    fun callWithValueCallback(method: Method, args: Array<Any?>?): Any? {
        val all = args.orEmpty()
        val callback = all.last() as ValueCallback<Any?>
        bridge.send(method.name, all.copyOfRange(0, all.size - 1)) { callback.onValue(it) }
        return null
    }

    /** A suspend call: it resumes with the page's answer. */
    @Suppress("UNCHECKED_CAST")
    fun callSuspending(method: Method, args: Array<Any?>?): Any? {
        val all = args.orEmpty()
        val continuation = all.last() as Continuation<Any?>
        bridge.send(method.name, all.copyOfRange(0, all.size - 1)) { continuation.resume(it) }
        return COROUTINE_SUSPENDED
    }
}

/** Runs [listener] on the main thread whenever the page fires [event]. */
fun addPageEventListener(webView: WebView, event: String, listener: () -> Unit) {
    bridgeOf(webView).listeners.add(event to listener)
}

/** Lets the page call the `@JavascriptInterface` methods of [api]. */
fun addJavascriptApi(webView: WebView, api: Any) {
    bridgeOf(webView).apis.add(api)
}

/** Installs the bridge on [webView]. */
fun installBridge(webView: WebView) {
    bridgeOf(webView)
}

/** With [debug], every message is logged. */
fun setDebug(webView: WebView, debug: Boolean) {
    bridgeOf(webView).debug = debug
}
