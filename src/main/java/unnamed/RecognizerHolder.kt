/*
 * Wraps one recognize-audio manager typed for poetry recitation, with PoetryReciteParams as its
 * parameters and ChinesePoetryReciteDownstreamMessage as its results, and returns it unchanged.
 */
package unnamed

import com.zebra.flowinfinite.audiorecognize.record.RecognizeAudioManager
import com.zebra.flowinfinite.audiorecognize.record.data.ChinesePoetryReciteDownstreamMessage

/**
 * One recitation recognizer, as ZfiAudioRecognizeManager keeps it by id.
 */
class RecognizerHolder(
    private val manager: RecognizeAudioManager<PoetryReciteParams, ChinesePoetryReciteDownstreamMessage>
) {
    fun manager(): RecognizeAudioManager<PoetryReciteParams, ChinesePoetryReciteDownstreamMessage> = manager
}
