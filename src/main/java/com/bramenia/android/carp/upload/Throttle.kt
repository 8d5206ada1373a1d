package com.bramenia.android.carp.upload

import kotlinx.coroutines.delay

/**
 * bytes throttle limit
 *
 * @param bytesLimit bytes limit one seconds
 * @param periodMillis second period
 * */
class Throttle(private val bytesLimit: Long, private val periodMillis: Long) {
    /**
     * This marks the start of the current window and stays -1 until reset.
     */
    private var nextWindowMillis: Long = -1

    private var bytesWritten: Long = 0

    fun reset() {
        nextWindowMillis = System.currentTimeMillis()
        bytesWritten = 0
    }

    /**
     * calc count of bytes written in current second, delay if bytes reach limit
     *
     * @param count count of bytes written
     * @param onReachLimit block will be called on reach bytes limit
     * */
    suspend fun delayIfReachLimit(count: Int, onReachLimit: (() -> Unit)?) {
        bytesWritten += count
        if (bytesWritten < bytesLimit) {
            // not reach limit, nothing to do
            return
        }
        onReachLimit?.invoke()
        val now = System.currentTimeMillis()
        if (now - nextWindowMillis > periodMillis) {
            // window already passed, no delay needed: a new window starts now
            reset()
            return
        }
        // For example, with the limit reached 300 ms into a 1000 ms window, the next window starts
        // at +1000, so the delay is 700 ms.
        nextWindowMillis += periodMillis
        delay(nextWindowMillis - now)
        bytesWritten = 0
    }
}
