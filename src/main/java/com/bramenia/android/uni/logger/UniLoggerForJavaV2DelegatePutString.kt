/*
 * Builder step holding one key and String value, written by putString into each LogBuilder it
 * receives.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

internal class UniLoggerForJavaV2DelegatePutString(
    private val key: String,
    private val value: String,
) : (LogBuilder) -> Unit {

    override fun invoke(logBuilder: LogBuilder) {
        logBuilder.putString(key, value)
    }
}
