package com.bramenia.android.uni.logger

import unnamed.LogBuilder

/**
 * Builder step that hands forwardCategory to setTag.
 */
internal class UniLoggerForJavaV2DelegateSetForwardTag(
    private val forwardCategory: String,
) : (LogBuilder) -> Unit {

    override fun invoke(logBuilder: LogBuilder) {
        logBuilder.setTag(forwardCategory)
    }
}
