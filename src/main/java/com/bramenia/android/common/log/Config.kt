package com.bramenia.android.common.log

/**
 * The Clog settings, in the order of [defaultConfig]: sizes in bytes, times in milliseconds.
 * batchSize counts the entries of a batch read back from the persister, batchCount its bytes;
 * cacheSize is the in-memory store's. No caller reads the first value.
 */
class Config(
    reserved: Int,
    val maxEntrySize: Int,
    val batchCount: Int,
    val uploadIntervalMillis: Long,
    val batchSize: Int,
    val cleanupDelayMillis: Long,
    val maxConcurrentUploads: Int,
    val uploadRateLimit: Long,
    val connectTimeout: Long,
    val readTimeout: Long,
    val maxDataAgeMillis: Long,
    val bufferSize: Int,
    val cacheSize: Int,
    val offlineOutdatedThreshold: Long,
    val maxFileSize: Int,
    val minFreeSpace: Long
)
