/*
 * Holds a url and, when invoked with a log block, passes both to CommonLogger.offline.
 */
package com.bramenia.android.uni.logger

import unnamed.CommonLogger
import unnamed.LogBuilder

internal class CommonLoggerForJavaOfflineBlock(private val url: String): Function1<(LogBuilder) -> String, Unit> {
    override fun invoke(block: (LogBuilder) -> String) {
         CommonLogger.offline(url, block)
    }

}
