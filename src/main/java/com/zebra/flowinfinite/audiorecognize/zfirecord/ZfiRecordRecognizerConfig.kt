package com.zebra.flowinfinite.audiorecognize.zfirecord

import com.yuantiku.android.common.data.BaseData

/**
 * 语音识别器配置
 */
data class ZfiRecordRecognizerConfig (
    val path: String,
    val dirPath: String,
    val update: Boolean
) : BaseData()
