/*
 * Stores a key and String value, and writes them with putString into each LogBuilder it is invoked
 * on.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

class UniLoggerForJavaBuilderPutString(
        private val key: String,
        private val value: String
) : (LogBuilder) -> Unit {
    override fun invoke(log: LogBuilder) {
        log.putString(key, value)
    }
}
