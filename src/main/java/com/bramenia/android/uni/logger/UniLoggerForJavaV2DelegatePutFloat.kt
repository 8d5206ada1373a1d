/*
 * Builder step that captures a key and Float, then writes them with putFloat on every call.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

internal class UniLoggerForJavaV2DelegatePutFloat(
    private val key: String,
    private val value: Float,
) : (LogBuilder) -> Unit {

    override fun invoke(logBuilder: LogBuilder) {
        logBuilder.putFloat(key, value)
    }
}
