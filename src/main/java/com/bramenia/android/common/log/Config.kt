package com.bramenia.android.common.log

/**
 * The Clog settings, in the order of [defaultConfig]: sizes in bytes, times in milliseconds.
 * batchMaxEntries and batchMaxBytes bound a batch read back from the persister;
 * cacheSize is the in-memory store's. No caller reads the first value.
 */
class Config(
    reserved: Int,
    val maxEntrySize: Int,
    val batchMaxBytes: Int,
    val uploadIntervalMillis: Long,
    val batchMaxEntries: Int,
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
