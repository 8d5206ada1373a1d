package com.zebra.flowinfinite.audiorecognize.zfirecord

import com.yuantiku.android.common.data.BaseData

/**
 * type、mainId 匹配键
 */
data class ZfiRecordParamAudioKey (
    val type: Int,
    val mainId: Long
) : BaseData()
