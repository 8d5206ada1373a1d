package unnamed

import com.zebra.flowinfinite.audiorecognize.record.RecognizerType
import com.zebra.flowinfinite.audiorecognize.record.data.ChinesePoetryReciteDownstreamMessage
import kotlin.concurrent.thread

/**
 * The on-device recitation recognizer. The native poetry engine gets the raw audio through the recorder's
 * callback (ZfiAudioRecognizeManager), so this one drains the encoded buffers, which keeps the recorder's queue
 * moving; reading ends when recording stops.
 */
class PoetryReciteInternalRecognizer : Recognizer<PoetryReciteParams, ChinesePoetryReciteDownstreamMessage> {
    @Volatile
    private var reading = false

    private var resultKey: String? = null

    override fun resultKey(): String? = resultKey

    override fun start(
        audioKey: String?,
        recKey: String?,
        param: PoetryReciteParams?,
        type: RecognizerType,
        provider: AudioBufferProvider<ChinesePoetryReciteDownstreamMessage>,
        callback: RecognizeCallback?
    ) {
        resultKey = recKey
        reading = true
        thread(name = "PoetryReciteRecognizer") {
            while (reading && provider.read() != null) {
            }
        }
    }

    override fun stop() {
        reading = false
    }

    override fun cancel() {
        reading = false
    }
}
