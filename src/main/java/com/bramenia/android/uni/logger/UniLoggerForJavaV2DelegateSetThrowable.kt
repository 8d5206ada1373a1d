/*
 * Builder step that assigns the throwable captured at construction to each LogBuilder it receives.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

internal class UniLoggerForJavaV2DelegateSetThrowable(
    private val throwable: Throwable,
) : (LogBuilder) -> Unit {

    override fun invoke(logBuilder: LogBuilder) {
        logBuilder.throwable = throwable
    }
}
