/*
 * Stand-in for the Flutter embedding and engine, which no registry serves: the fragment that hosts a Flutter page,
 * its engine with a plugin registry, and the binary messenger behind method channels. There is no Dart VM: the
 * "Dart side" (a test, the start command) hands a call to a channel's handler with [BinaryMessenger.callFromDart]
 * and gets the reply; what native code sends to Dart is recorded in [BinaryMessenger.sentToDart].
 */
package io.flutter.plugin.common

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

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

    private class Reply : MethodChannel.Result {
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
