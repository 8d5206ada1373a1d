package com.bramenia.android.uni.logger

/**
 * The forward category is written through setExtra, not a dedicated setter.
 */
class UniLoggerForJavaBuilderForward1(
        private val forwardCategory: String
) : (LogBuilder) -> Unit {
    override fun invoke(log: LogBuilder) {
        log.setExtra(forwardCategory)
    }
}
