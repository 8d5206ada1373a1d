package com.yuantiku.android.common.frog.data

import com.bramenia.android.frog.Frog

/**
 * The older Frog event type: an event that logs itself through [Frog].
 */
class FrogData(private val data: com.bramenia.android.frog.model.FrogData) {
    fun log() = Frog.log(data)
}
