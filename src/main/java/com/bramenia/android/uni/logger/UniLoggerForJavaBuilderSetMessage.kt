/*
 * Stores a message, and sets it with setMessage on each LogBuilder it is invoked on.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

class UniLoggerForJavaBuilderSetMessage(
        private val message: String
) : (LogBuilder) -> Unit {
    override fun invoke(log: LogBuilder) {
        log.setMessage(message)
    }
}
