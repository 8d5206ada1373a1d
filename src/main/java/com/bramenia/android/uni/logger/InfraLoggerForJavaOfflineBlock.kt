/*
 * Holds a url and, when invoked with a log block, passes both to InfraLogger.offline.
 */
package com.bramenia.android.uni.logger

import unnamed.InfraLogger
import unnamed.LogBuilder

internal class InfraLoggerForJavaOfflineBlock(private val url: String): Function1<(LogBuilder) -> String, Unit> {
    override fun invoke(block: (LogBuilder) -> String) {
         InfraLogger.offline(url, block)
    }

}
