package com.bramenia.android.uni.logger

import unnamed.CommonLogger
import unnamed.LogBuilder

/**
 * Lets Java callers pass a log block; forwards assertion and url to CommonLogger.assertCondition.
 */
internal class CommonLoggerForJavaAssertBlock(private val assertion: Boolean,private val url: String): Function1<(LogBuilder) -> String, Unit> {
    override fun invoke(block: (LogBuilder) -> String) {
         CommonLogger.assertCondition(assertion,url, block)
    }

}
