/*
 * Score result parsed for type 3; star and wordReports come only from multiTextsScoreReport, never
 * from fields of this class.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

import com.vallenix.android.zebraenglish.record.data.WordReport
import unnamed.ScoreData

/**
 * 多段评测评分接口json格式
 *
 */
class ScoreDownstreamMessage4MultiTexts : BaseDownstreamMessage(), ScoreData {
    override var status: Int = 0
    override var score: Double = 0.0
    override var processedAudioDuration: Long = 0
        private set
    var audioId: String? = null
    var audioUrl: String? = null
    var audioDuration: Long = 0

    var submitType: Int = 0

    /**
     * Reads 0 when there is no report; writing with no report discards the value instead of
     * storing it.
     */
    override var star: Int
        get() = if (multiTextsScoreReport == null) 0 else multiTextsScoreReport!!.star
        set(star) {
            if (multiTextsScoreReport != null) {
                multiTextsScoreReport!!.star = star
            }
        }

    override var result: List<String>? = null
    var multiTextsScoreReport: MultiTextsScoreReport? = null
    /**
     * Read-only, and null whenever the report is null.
     */
    override val wordReports: List<WordReport>?
        get() = multiTextsScoreReport?.wordReports

    var debugInfo: String? = null
}
