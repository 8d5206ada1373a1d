/*
 * Describes one word in a pronunciation report: its sentence position, begin and end values,
 * score, mistake flags and per-phone reports.
 */
package com.vallenix.android.zebraenglish.record.data

import com.yuantiku.android.common.data.BaseData
import com.zebra.flowinfinite.audiorecognize.record.data.PhoneReport

class WordReport : BaseData() {
    //行号
    var sentenceIndex : Int = 0
    var begin: Int = 0
    var end: Int = 0
    /**
     * Defaults to -1 rather than 0, as does wordScoreNormalized, which can also be null.
     */
    var wordScore: Float = -1f
    var misPronunciation: Boolean = false
    var miss: Boolean = false
    var name: String? = null
    var excellentPronounced: Boolean = false
    var misPronounced: Boolean = false
    var phones: List<PhoneReport>? = null
    var gop: Float = 0f
    var wordScoreNormalized: Float? = -1f
}
