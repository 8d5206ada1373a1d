/*
 * Pairs an AudioRecord return code with either its explanation or the recognized speech text.
 */
package com.zebra.flowinfinite.audiorecognize.zfirecord

import com.yuantiku.android.common.data.BaseData

class ZfiRecordResponse(
    /**
     * AudioRecord返回值
     */
    val code: Int,
    /**
     * AudioRecord返回值解释或者语音识别文本
     */
    val msg: String
) : BaseData()
