/*
 * Binds url at construction and passes each initializer to WebLog.error as is, leaving its running
 * to WebLog.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder
import unnamed.WebLog

internal class WebAppLoggerForJavaErrorBlock(
    private val url: String,
) : ((LogBuilder) -> String) -> Unit {

    override fun invoke(initializer: (LogBuilder) -> String) {
        WebLog.error(url, initializer)
    }
}
