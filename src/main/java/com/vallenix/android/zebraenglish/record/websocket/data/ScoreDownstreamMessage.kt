/*
 * Score result parsed for type 1 that implements ScoreData; when a nested scoreReport is present,
 * its star and wordReports take precedence over the top-level fields.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

import com.vallenix.android.zebraenglish.record.data.WordReport
import unnamed.ScoreData

class ScoreDownstreamMessage : BaseDownstreamMessage(), ScoreData {
    override var score: Double = 0.0
    var tokens: String? = null
    var audioId: String? = null
    var audioUrl: String? = null
    var audioDuration: Long = 0
    override var processedAudioDuration: Long = 0
        private set
    override var status: Int = 0

    /**
     * For example, a report star of 3 with a field value of 0 reads 3; without a report, the field
     * itself is returned.
     */
    override var star: Int = 0
        get() = (scoreReport?.star ?: field)

    override var result: List<String>? = null

    override var wordReports: List<WordReport>? = null
        get() = (scoreReport?.wordReports ?: field)
        private set

    var debugInfo: String? = null

    var scoreReport: ScoreReport? = null
        /**
         * Set only by parsing.
         */
        private set
}
