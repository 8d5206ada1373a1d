package unnamed

/**
 * Time source, in milliseconds since the epoch.
 */
interface Clock {
    fun now(): Long
}
