/*
 * Holds a process-wide SlsClog instance whose first access fetches an EventLogger from LogManager
 * under the current tag.
 */
package com.vallenix.android.zebraenglish.log

import unnamed.LogManager
import unnamed.EventLogger

@Suppress("ObjectPropertyName")
class SlsClog {
    companion object {
        val nowInstance: SlsClog by lazy {
            SlsClog().apply {
                logger = LogManager.getLogger(tag)
            }
        }

        @Volatile
        var logger: EventLogger? = null

        /**
         * Changing tag affects the logger only if it is done before nowInstance is first read.
         */
        var tag = "SLSLog"
    }
}
