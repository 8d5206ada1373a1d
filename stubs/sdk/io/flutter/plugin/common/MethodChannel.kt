/*
 * invokeMethod records the call unencoded; Flutter encodes it and sends it to Dart.
 */
package io.flutter.plugin.common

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
