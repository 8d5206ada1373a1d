package unnamed

/**
 * Where a recognizer pulls its audio from; [read] blocks for the next chunk and gives null once recording ends.
 */
interface AudioBufferProvider<S> {
    fun read(): AudioBuffer?
}
