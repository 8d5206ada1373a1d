/*
 * Holds one speech-scoring result as mutable BaseData implementing ScoreResult. It starts with a
 * zero score, zero stars and null lists until it is filled.
 */
package com.vallenix.android.zebraenglish.record.data

import com.vallenix.android.zebraenglish.record.websocket.data.AsrNodeTxt
import com.yuantiku.android.common.data.BaseData
import unnamed.ScoreResult

class DefaultScoreResult : BaseData(), ScoreResult {
    override var score: Double = 0.0
    override var star: Int = 0
    override var result: List<String>? = null
    override var asrNodeTxt: AsrNodeTxt? = null
    /**
     * The setter is private, so outside code sees 0 unless this class sets it.
     */
    override var processedAudioDuration: Long = 0L
        private set

    override var status = 0
    override var wordReports: List<WordReport>? = null
}
