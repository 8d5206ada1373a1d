/*
 * Stores a key and Boolean value, and writes them with putBoolean into each LogBuilder it is
 * invoked on.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

class UniLoggerForJavaBuilderPutBoolean(
        private val key: String,
        private val value: Boolean
) : (LogBuilder) -> Unit {
    override fun invoke(log: LogBuilder) {
        log.putBoolean(key, value)
    }
}
