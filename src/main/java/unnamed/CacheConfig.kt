package unnamed

/**
 * Frog's settings: the upload path (resolved against [FrogUrls]), the cache size, the upload and retry timers,
 * the size of a retry page, the HTTP limits and where session ids come from.
 */
class CacheConfig(
    private val uploadPath: String = "/frog/v3/upload",
    val cacheSize: Int = 64 * 1024,
    /** The first cache upload runs at start instead of after one interval. */
    val isImmediate: Boolean = false,
    val uploadInterval: Long = 30_000L,
    val storageInterval: Long = 60_000L,
    /** A retry upload takes stored entries below this many bytes... */
    val storagePageSize: Int = 256 * 1024,
    /** ...and at most this many of them. */
    val storagePageCount: Int = 500,
    private val sessionIds: () -> Long = { System.currentTimeMillis() }
) {
    fun url() = uploadPath

    fun sessionIdProvider() = sessionIds

    fun connectTimeout() = 10_000

    fun readTimeout() = 20_000

    fun maxParallelRequests() = 4
}
