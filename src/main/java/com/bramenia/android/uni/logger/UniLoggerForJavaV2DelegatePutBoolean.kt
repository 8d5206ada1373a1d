/*
 * Builder step holding one key and Boolean value, written by putBoolean into each LogBuilder it
 * receives.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

internal class UniLoggerForJavaV2DelegatePutBoolean(
    private val key: String,
    private val value: Boolean,
) : (LogBuilder) -> Unit {

    override fun invoke(logBuilder: LogBuilder) {
        logBuilder.putBoolean(key, value)
    }
}
