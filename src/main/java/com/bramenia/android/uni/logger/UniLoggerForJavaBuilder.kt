package com.bramenia.android.uni.logger

import unnamed.LogBuilder
import unnamed.LoggerCallbackHolder

/**
 * Collects the builder steps (message, exception, forward, key/values) of one Java-facing log call.
 */
class UniLoggerForJavaBuilder : LoggerCallbackHolder {
    override val callbacks = mutableListOf<(LogBuilder) -> Unit>()
}
