package unnamed

/**
 * Frog's cache of serialized events waiting for upload. [cachedData] holds what was recovered at start from an
 * older cache, to be uploaded once.
 */
interface DataCache {
    var cachedData: ByteArray?

    /** Takes everything cached, or null when empty. */
    suspend fun drain(): ByteArray?

    suspend fun hasCapacity(size: Int): Boolean

    /** False when the data does not fit. */
    suspend fun append(data: ByteArray): Boolean
}
