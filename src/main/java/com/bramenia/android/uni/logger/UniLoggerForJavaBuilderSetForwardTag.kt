package com.bramenia.android.uni.logger

import unnamed.LogBuilder

/**
 * The forward category is written through setTag, the tag BaseLogger forwards.
 */
class UniLoggerForJavaBuilderSetForwardTag(
        private val forwardCategory: String
) : (LogBuilder) -> Unit {
    override fun invoke(log: LogBuilder) {
        log.setTag(forwardCategory)
    }
}
