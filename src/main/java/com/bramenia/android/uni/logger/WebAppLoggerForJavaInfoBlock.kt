/*
 * Captures url once and forwards every initializer untouched to WebLog.info, which decides whether
 * to run it.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder
import unnamed.WebLog

internal class WebAppLoggerForJavaInfoBlock(
    private val url: String,
) : ((LogBuilder) -> String) -> Unit {

    override fun invoke(initializer: (LogBuilder) -> String) {
        WebLog.info(url, initializer)
    }
}
