package unnamed

/**
 * The in-memory buffer that the Clog dispatcher batches framed records in until the next upload.
 */
interface LogStore {
    fun isEmpty(): Boolean

    fun hasSpace(size: Int): Boolean

    /** False, with nothing written, when the data doesn't fit. */
    fun write(data: ByteArray): Boolean

    /** Everything written since the last drain, or null when nothing was. */
    fun drain(): ByteArray?
}
