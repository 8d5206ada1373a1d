/*
 * Holds audio_record scores; generated data-class equality compares the IntArray by reference, not
 * by content.
 */
package com.zebra.flowinfinite.audiorecognize.zfirecord

import com.yuantiku.android.common.data.BaseData

data class ZfiRecordRecognizeResult(
    /**
     * audio_record分析结果中的评分结果
     */
    val result: IntArray,
) : BaseData()
