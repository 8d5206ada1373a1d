/*
 * Result for one recited word: its name, miss and mispronunciation flags, begin and end values,
 * and a score, all shown by toString.
 */
package com.zebra.flowinfinite.audiorecognize.record.data

import com.yuantiku.android.common.data.BaseData

class PoetryReciteWordReport : BaseData() {
    var name: String? = null

    var miss = false

    var misPronounced = false

    var begin = 0

    var end = 0

    var score = 0f

    override fun toString(): String {
        return "PoetryReciteWordReport(name=$name, miss=$miss, misPronounced=$misPronounced, begin=$begin, end=$end, score=$score)"
    }
}
