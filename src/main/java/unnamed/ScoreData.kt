package unnamed

import com.vallenix.android.zebraenglish.record.data.WordReport

/**
 * What the scoring server's score messages report.
 */
interface ScoreData {
    val score: Double
    val star: Int
    val result: List<String>?
    val status: Int
    val processedAudioDuration: Long
    val wordReports: List<WordReport>?
}
