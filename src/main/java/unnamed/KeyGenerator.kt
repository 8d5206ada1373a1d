package unnamed

/**
 * Turns a resource URL into its key in a cache.
 */
interface KeyGenerator {
    fun generateKey(url: String): String
}
