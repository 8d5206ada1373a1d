package unnamed

/**
 * The connection to a scoring server.
 */
interface RecognizeSocket {
    fun close()
}
