package unnamed

/**
 * Records audio under a key, for a recognizer with parameters [T] and results [S].
 */
interface Recorder<T, S> {
    fun startRecording(audioKey: String, frogPage: String, append: Boolean, finalResult: Boolean)
}
