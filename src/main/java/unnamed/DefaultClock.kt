package unnamed

/**
 * The system clock.
 */
object DefaultClock : Clock {
    override fun now() = System.currentTimeMillis()
}
