/*
 * Sends recognition results from Android to Flutter. The channel is held weakly. Each result array
 * is wrapped in ZfiRecordRecognizeResult, serialized to JSON and delivered as the
 * "onRecognizeResult" call under the "data" key.
 */
package com.zebra.flowinfinite.audiorecognize.audiorecognize

import com.zebra.flowinfinite.audiorecognize.zfirecord.ZfiRecordRecognizeResult

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import io.flutter.plugin.common.MethodChannel

class AndroidToFlutterMethodChannel(private val channelRef: WeakReference<MethodChannel>) {
    fun sendRecognizeResult(result: IntArray): Boolean {
        // Returns false without sending once the channel has been garbage collected. A true result
        // means only that the call was scheduled, not that Flutter received it.
        val channel = channelRef.get() ?: return false
        // Flutter method channel calls must run on the platform main thread, so the invoke is
        // posted there through a coroutine.
        GlobalScope.launch(Dispatchers.Main) {
            channel.invokeMethod("onRecognizeResult", mapOf("data" to ZfiRecordRecognizeResult(result).writeJson()))
        }
        return true
    }
}
