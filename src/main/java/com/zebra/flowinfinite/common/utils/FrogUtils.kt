/*
 * Runs a FrogData's log call on the IO dispatcher, so callers suspend rather than block their
 * thread.
 */
package com.zebra.flowinfinite.common.utils

import com.yuantiku.android.common.frog.data.FrogData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun oldfrog(frogData: FrogData) {
    withContext(Dispatchers.IO) {
        frogData.log()
    }
}
