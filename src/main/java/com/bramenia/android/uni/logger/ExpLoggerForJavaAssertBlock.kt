package com.bramenia.android.uni.logger

import unnamed.ExpLogger
import unnamed.LogBuilder

/**
 * Lets Java callers pass a log block; forwards assertion and url to ExpLogger.assertCondition.
 */
internal class ExpLoggerForJavaAssertBlock(private val assertion: Boolean,private val url: String): Function1<(LogBuilder) -> String, Unit> {
    override fun invoke(block: (LogBuilder) -> String) {
         ExpLogger.assertCondition(assertion,url, block)
    }

}
