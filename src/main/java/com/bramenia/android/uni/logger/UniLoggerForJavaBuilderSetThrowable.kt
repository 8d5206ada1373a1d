/*
 * Stores a Throwable, and sets it with setThrowable on each LogBuilder it is invoked on.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

class UniLoggerForJavaBuilderSetThrowable(
        private val exception: Throwable
) : (LogBuilder) -> Unit {
    override fun invoke(log: LogBuilder) {
        log.setThrowable(exception)
    }
}
