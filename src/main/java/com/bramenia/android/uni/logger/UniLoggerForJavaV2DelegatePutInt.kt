/*
 * Builder step that writes the captured key and Int through putInt on each invocation.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

internal class UniLoggerForJavaV2DelegatePutInt(
    private val key: String,
    private val value: Int,
) : (LogBuilder) -> Unit {

    override fun invoke(logBuilder: LogBuilder) {
        logBuilder.putInt(key, value)
    }
}
