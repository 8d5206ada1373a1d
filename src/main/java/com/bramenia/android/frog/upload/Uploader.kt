/*
 * Declares a suspending contract that sends one FrogPacket and reports one of three outcomes.
 */
package com.bramenia.android.frog.upload

import com.bramenia.android.frog.model.FrogPacket

interface Uploader {

    enum class Result {
        SUCCESS,
        FAIL,
        ERROR,
    }

    suspend fun upload(packet: FrogPacket): Result
}
