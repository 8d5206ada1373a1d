/*
 * Contract for a suspending upload of raw bytes that reports success, failure or error.
 */
package com.bramenia.android.common.log.dispatch

interface Uploader {

    enum class Result {
        SUCCESS,
        FAIL,
        ERROR
    }

    suspend fun upload(data: ByteArray): Result
}
