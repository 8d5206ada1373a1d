/*
 * Builder step that sets each LogBuilder's message to the string captured at construction.
 */
package com.bramenia.android.uni.logger

import unnamed.LogBuilder

internal class UniLoggerForJavaV2DelegateSetMessage(
    private val message: String,
) : (LogBuilder) -> Unit {

    override fun invoke(logBuilder: LogBuilder) {
        logBuilder.message = message
    }
}
