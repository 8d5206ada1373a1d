package com.bramenia.android.uni.logger

import unnamed.LogBuilder

/**
 * Typed variant for Long; see the String variant.
 */
internal class UniLoggerForJavaV2DelegateKeyValue4(
    private val key: String,
    private val value: Long,
) : (LogBuilder) -> Unit {

    override fun invoke(logBuilder: LogBuilder) {
        logBuilder.putLong(key, value)
    }
}
