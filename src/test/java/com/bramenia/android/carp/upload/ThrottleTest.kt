/*
 * Checks that Throttle keeps delaying after a window has passed. The calls are 5, then 5 more
 * after 250 ms, then 10. The last call must wait at least 150 ms, and the limit callback fires
 * twice in all.
 */
package com.bramenia.android.carp.upload

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ThrottleTest {

    @Test
    fun keepsLimitingAfterAWindowPassedUnderTheLimit() = runBlocking {
        val throttle = Throttle(10, 200)
        throttle.reset()
        var reached = 0
        throttle.delayIfReachLimit(5) { reached++ }
        Thread.sleep(250)
        throttle.delayIfReachLimit(5) { reached++ }

        val start = System.currentTimeMillis()
        throttle.delayIfReachLimit(10) { reached++ }

        assertTrue(System.currentTimeMillis() - start >= 150)
        assertEquals(2, reached)
    }
}
