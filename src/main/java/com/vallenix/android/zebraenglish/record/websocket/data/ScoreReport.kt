/*
 * Nested report with pronunciation, intonation and fluency scores, a star count and per-word
 * reports; ScoreDownstreamMessage reads its star and wordReports first.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

import com.vallenix.android.zebraenglish.record.data.WordReport
import com.yuantiku.android.common.data.BaseData

class ScoreReport : BaseData() {
    var pronunciationScore: Double = 0.0
    var intonationScore: Double = 0.0
    var fluencyScore: Double = 0.0
    var star: Int = 0
    var wordReports: List<WordReport>? = null
}
