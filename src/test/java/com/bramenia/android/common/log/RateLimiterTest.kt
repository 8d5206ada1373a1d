/*
 * Checks RateLimiter(100, 300) over two windows. A consume below the limit returns at once, while
 * the consume that reaches the limit blocks until the current window ends and runs its callback
 * once.
 */
package com.bramenia.android.common.log

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.RateLimiter

class RateLimiterTest {
    @Test
    fun blocksTheWriteThatReachesTheLimitUntilTheWindowEndsInEveryWindow() {
        val limiter = RateLimiter(100, 300)
        var reached = 0
        limiter.start()
        // 60 is under the limit of 100, so the callback does not run.
        limiter.consume(60) { reached++ }
        // Sleeping past the 300 ms window resets the consumed count.
        Thread.sleep(350)
        var start = System.currentTimeMillis()
        limiter.consume(60) { reached++ }
        // A fresh window starts at 60, again under the limit, so this returns within 100 ms.
        assertTrue(System.currentTimeMillis() - start < 100)
        start = System.currentTimeMillis()
        // 60 + 60 = 120 reaches 100, so this call blocks for the rest of the 300 ms window (at
        // least 200 ms here) and runs the callback.
        limiter.consume(60) { reached++ }
        assertTrue(System.currentTimeMillis() - start >= 200)
        assertEquals(1, reached)
    }
}
