/*
 * Stores a key and Double value, and writes them with putDouble into each LogBuilder it is invoked
 * on.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

class UniLoggerForJavaBuilderPutDouble(
        private val key: String,
        private val value: Double
) : (LogBuilder) -> Unit {
    override fun invoke(log: LogBuilder) {
        log.putDouble(key, value)
    }
}
