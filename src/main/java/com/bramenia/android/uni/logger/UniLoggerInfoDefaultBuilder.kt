package com.bramenia.android.uni.logger

import unnamed.LogBuilder

// Default builder that adds nothing to the log
object UniLoggerInfoDefaultBuilder : (LogBuilder) -> Nothing? {
    /**
     * Nothing? admits only null, so no caller can ever get a real result.
     */
    override fun invoke(log: LogBuilder): Nothing? {
        return null
    }
}
