/*
 * Stores a key and Int value, and writes them with putInt into each LogBuilder it is invoked on.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

class UniLoggerForJavaBuilderPutInt(
        private val key: String,
        private val value: Int
) : (LogBuilder) -> Unit {
    override fun invoke(log: LogBuilder) {
        log.putInt(key, value)
    }
}
