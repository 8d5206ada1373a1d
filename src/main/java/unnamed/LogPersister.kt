package unnamed

/**
 * Keeps the framed batches whose upload failed until they are sent.
 */
interface LogPersister {
    suspend fun put(data: ByteArray): Boolean

    /** Up to [count] entries in at most [limitSize] bytes, framed behind their headers, with their ids. */
    suspend fun peek(count: Int, limitSize: Int): Pair<ByteArray?, List<Long>>

    suspend fun remove(ids: List<Long>): Boolean

    suspend fun clearOutdatedData(dateBefore: Long): Boolean
}
