package com.zebra.flowinfinite.audiorecognize.zfirecord

import com.yuantiku.android.common.data.BaseData

/**
 * 启动参数
 */
data class ZfiRecordParamStart(
    /**
     * 匹配键
     */
    val poetryId: Int,
    /**
     * 自适应录音参数
     */
    val poetryPronunciation: String,
    /**
     * 音频匹配 key
     */
    val audioKey: String,
    /**
     * 是否为接续录制
     */
    val resume: Boolean,
    /**
     * 下一次阅读的位置
     */
    val nextRecitePosition: Int
): BaseData()
