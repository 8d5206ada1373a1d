/*
 * A soft assertion that logs instead of throwing: a false condition records at most the first 20
 * stack frames, with the message when one is given.
 */
package com.vallenix.android.zebraenglish.util

import kotlin.math.min
import unnamed.LogManager

object ZebraAssert {
    val logger = LogManager.getLogger("ZebraAssert")

    fun check(condition: Boolean, message: String?) {
        if (condition) {
            return
        }

        val stackTrace = Exception().stackTrace.toList()
        val limited = stackTrace.subList(0, min(stackTrace.size, 20))
        val stackTraceText = limited.joinToString("\n at ") { it.toString() }
        if (message == null) {
            logger.log("assertingError", "stackTrace", stackTraceText)
        } else {
            logger.log("assertingError", "msg", message, "stackTrace", stackTraceText)
        }
    }
}
