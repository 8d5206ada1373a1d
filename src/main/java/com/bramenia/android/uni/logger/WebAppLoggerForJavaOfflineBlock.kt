/*
 * Holds url from construction and gives each initializer to WebLog.offline unchanged, so WebLog
 * controls its running.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder
import unnamed.WebLog

internal class WebAppLoggerForJavaOfflineBlock(
    private val url: String,
) : ((LogBuilder) -> String) -> Unit {

    override fun invoke(initializer: (LogBuilder) -> String) {
        WebLog.offline(url, initializer)
    }
}
