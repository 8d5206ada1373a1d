/*
 * Feeds the same LogBuilder to every callback in originLoggerV2.callbacks, so each sees earlier
 * callbacks' changes.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder
import unnamed.LoggerCallbackHolder

internal class UniLoggerForJavaV2DelegateApplyStepsForError(
    private val originLoggerV2: LoggerCallbackHolder,
) : (LogBuilder) -> Nothing? {

    override fun invoke(logBuilder: LogBuilder): Nothing? {
        originLoggerV2.callbacks.forEach { callback ->
            callback.invoke(logBuilder)
        }
        // An empty callbacks collection skips the loop and still returns null.
        return null
    }
}
