package unnamed

import java.io.ByteArrayOutputStream

/**
 * Frog's cache on the heap, used when the mapped file can't be opened: at most cacheSize bytes, lost with the
 * process.
 */
class InMemoryDataCache(private val config: CacheConfig) : DataCache {
    override var cachedData: ByteArray? = null

    private val buffer = ByteArrayOutputStream()

    override suspend fun drain(): ByteArray? {
        if (buffer.size() == 0) return null
        return buffer.toByteArray().also { buffer.reset() }
    }

    override suspend fun hasCapacity(size: Int) = config.cacheSize - buffer.size() >= size

    override suspend fun append(data: ByteArray): Boolean {
        if (!hasCapacity(data.size)) return false
        buffer.write(data)
        return true
    }
}
