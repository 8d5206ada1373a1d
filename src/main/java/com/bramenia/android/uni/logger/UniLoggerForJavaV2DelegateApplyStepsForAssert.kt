/*
 * Passes one LogBuilder to every callback held by originLoggerV2, in the order its callbacks
 * collection iterates.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder
import unnamed.LoggerCallbackHolder

internal class UniLoggerForJavaV2DelegateApplyStepsForAssert(
    private val originLoggerV2: LoggerCallbackHolder,
) : (LogBuilder) -> Nothing? {

    override fun invoke(logBuilder: LogBuilder): Nothing? {
        originLoggerV2.callbacks.forEach { callback ->
            callback.invoke(logBuilder)
        }
        // Nothing? admits only null, so callers always get null, even with no callbacks.
        return null
    }
}
