/*
 * Binds url at construction and hands each initializer to WebLog.debug unchanged, so WebLog
 * decides when it runs.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder
import unnamed.WebLog

internal class WebAppLoggerForJavaDebugBlock(
    private val url: String,
) : ((LogBuilder) -> String) -> Unit {

    override fun invoke(initializer: (LogBuilder) -> String) {
        WebLog.debug(url, initializer)
    }
}
