/*
 * Stores a key and Long value, and writes them with putLong into each LogBuilder it is invoked on.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

class UniLoggerForJavaBuilderPutLong(
        private val key: String,
        private val value: Long
) : (LogBuilder) -> Unit {
    override fun invoke(log: LogBuilder) {
        log.putLong(key, value)
    }
}
