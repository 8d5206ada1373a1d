package com.bramenia.android.uni.logger

import unnamed.InfraLogger
import unnamed.LogBuilder

/**
 * Lets Java callers pass a log block; forwards assertion and url to InfraLogger.assertCondition.
 */
internal class InfraLoggerForJavaAssertBlock(private val assertion: Boolean,private val url: String): Function1<(LogBuilder) -> String, Unit> {
    override fun invoke(block: (LogBuilder) -> String) {
         InfraLogger.assertCondition(assertion,url, block)
    }

}
