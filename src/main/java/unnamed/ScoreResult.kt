package unnamed

import com.vallenix.android.zebraenglish.record.data.WordReport
import com.vallenix.android.zebraenglish.record.websocket.data.AsrNodeTxt

/**
 * A scoring result as the app keeps it.
 */
interface ScoreResult {
    val score: Double
    val star: Int
    val result: List<String>?
    val asrNodeTxt: AsrNodeTxt?
    val processedAudioDuration: Long
    val status: Int
    val wordReports: List<WordReport>?
}
