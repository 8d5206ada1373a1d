package com.bramenia.android.carp

/**
 * Carp's tuning: batch and store size in bytes, flush period, entries per persisted batch, persister retry period,
 * parallel uploads, upload rate, timeouts, and how long persisted data is kept (in milliseconds).
 */
class CarpConfig(
    val batchSize: Int,
    val timerPeriod: Long,
    val batchLimit: Int,
    val uploadInterval: Long,
    val uploadThreadLimit: Int,
    val uploadBytesPerSecond: Long,
    val connectTimeout: Int,
    val readTimeout: Int,
    val retentionMillis: Long
) {
    /** The capacity of the in-memory entry store, in bytes. */
    fun storeCapacity(): Int = batchSize
}

/**
 * Built on first access; the last argument is seven days in milliseconds (604,800,000).
 */
val config: CarpConfig by lazy {
    CarpConfig(
        1024000,
        5000L,
        1000,
        20000L,
        5,
        32768L,
        10000,
        45000,
        1000 * 60 * 60 * 24 * 7L
    )
}
