package unnamed

import com.zebra.flowinfinite.audiorecognize.record.RecognizerType

/**
 * Recognizes the audio that [start] hands it, with parameters [T] and results [S].
 */
interface Recognizer<T, S> {
    fun resultKey(): String?

    fun start(
        audioKey: String?,
        recKey: String?,
        param: T?,
        type: RecognizerType,
        provider: AudioBufferProvider<S>,
        callback: RecognizeCallback?
    )

    fun stop()

    fun cancel()
}
