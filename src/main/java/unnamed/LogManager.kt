package unnamed

/**
 * Hands out event loggers by name.
 */
object LogManager {
    fun getLogger(name: String) = Logger3(name)
}
