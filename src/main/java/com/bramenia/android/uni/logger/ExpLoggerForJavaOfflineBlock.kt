/*
 * Holds a url and, when invoked with a log block, passes both to ExpLogger.offline.
 */
package com.bramenia.android.uni.logger

import unnamed.ExpLogger
import unnamed.LogBuilder

internal class ExpLoggerForJavaOfflineBlock(private val url: String): Function1<(LogBuilder) -> String, Unit> {
    override fun invoke(block: (LogBuilder) -> String) {
         ExpLogger.offline(url, block)
    }

}
