/*
 * While holding the persister mutex, clears the running flag, shuts down the dispatcher if one
 * exists and drops the reference to it.
 */
package com.bramenia.android.common.log

import kotlinx.coroutines.sync.withLock

internal suspend fun stop() {
    CommonLogClient.persisterMutex.withLock {
        CommonLogClient.running.set(false)
        CommonLogClient.dispatcher?.let {
            it.shutdown()
        }
        CommonLogClient.dispatcher = null
    }
}
