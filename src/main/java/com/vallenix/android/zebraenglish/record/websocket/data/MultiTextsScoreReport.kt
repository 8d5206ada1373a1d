/*
 * Holds a star count, 0 until set, and an optional list of word reports.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

import com.vallenix.android.zebraenglish.record.data.WordReport
import com.yuantiku.android.common.data.BaseData

/**
 * The report of a multi-paragraph score.
 */
class MultiTextsScoreReport : BaseData() {
    var star: Int = 0
    var wordReports: List<WordReport>? = null
}
