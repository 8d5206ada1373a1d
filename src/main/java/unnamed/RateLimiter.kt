package unnamed

/**
 * Lets [bytesPerSecond] bytes through per window of [periodMillis]: the write that reaches the limit
 * blocks its thread until the window ends.
 */
class RateLimiter(private val bytesPerSecond: Long, private val periodMillis: Long) {
    private var windowStart = 0L
    private var bytesInWindow = 0L

    fun start() {
        windowStart = System.currentTimeMillis()
        bytesInWindow = 0
    }

    fun consume(count: Int, onReachLimit: () -> Unit) {
        val now = System.currentTimeMillis()
        if (now - windowStart >= periodMillis) {
            start()
        }
        bytesInWindow += count
        if (bytesInWindow < bytesPerSecond) return
        onReachLimit()
        val wait = windowStart + periodMillis - now
        if (wait > 0) Thread.sleep(wait)
        windowStart += periodMillis
        bytesInWindow = 0
    }
}
