package com.bramenia.android.uni.logger

import unnamed.LogBuilder
import unnamed.WebLog

/**
 * Captures assertion and url when it is built. The initializer goes to WebLog.assertCondition unchanged, so
 * it runs only if WebLog runs it.
 */
internal class WebAppLoggerForJavaAssertBlock(
    private val assertion: Boolean,
    private val url: String,
) : ((LogBuilder) -> String) -> Unit {

    override fun invoke(initializer: (LogBuilder) -> String) {
        WebLog.assertCondition(assertion, url, initializer)
    }
}
