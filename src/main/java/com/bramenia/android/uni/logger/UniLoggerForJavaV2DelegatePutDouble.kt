/*
 * Builder step that captures a key and Double, then writes them with putDouble on every call.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

internal class UniLoggerForJavaV2DelegatePutDouble(
    private val key: String,
    private val value: Double,
) : (LogBuilder) -> Unit {

    override fun invoke(logBuilder: LogBuilder) {
        logBuilder.putDouble(key, value)
    }
}
