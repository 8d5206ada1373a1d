/*
 * Builder step that captures a key and Long, then writes them with putLong on every call.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

internal class UniLoggerForJavaV2DelegatePutLong(
    private val key: String,
    private val value: Long,
) : (LogBuilder) -> Unit {

    override fun invoke(logBuilder: LogBuilder) {
        logBuilder.putLong(key, value)
    }
}
