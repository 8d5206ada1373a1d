/*
 * Stores a key and Float value, and writes them with putFloat into each LogBuilder it is invoked
 * on.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

class UniLoggerForJavaBuilderPutFloat(
        private val key: String,
        private val value: Float
) : (LogBuilder) -> Unit {
    override fun invoke(log: LogBuilder) {
        log.putFloat(key, value)
    }
}
