/*
 * Carries one Long pointer value from audio_record as a BaseData payload.
 */
package com.zebra.flowinfinite.audiorecognize.zfirecord

import com.yuantiku.android.common.data.BaseData

data class ZfiRecordParam (
    /**
     * audio_record中产生对象的指针数值
     */
    val pointer: Long
) : BaseData()
