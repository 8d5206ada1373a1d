package com.zebra.flowinfinite.audiorecognize.record.data

import com.yuantiku.android.common.data.BaseData

/**
 * The score report of one phone of a word.
 */
class PhoneReport : BaseData()
