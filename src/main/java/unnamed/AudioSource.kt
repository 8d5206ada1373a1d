package unnamed

/**
 * A queue of audio chunks to send to a recognizer.
 */
interface AudioSource {
    interface Chunk {
        fun toBytes(): ByteArray?
    }

    fun nextChunk(): Chunk?
}
