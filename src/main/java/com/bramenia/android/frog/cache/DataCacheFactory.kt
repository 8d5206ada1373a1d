/*
 * Builds the event cache: a memory-mapped file cache by default, falling back to an in-memory
 * cache when mapping is turned off or its setup throws an IOException.
 */
package com.bramenia.android.frog.cache

import android.content.Context
import com.bramenia.android.frog.utils.FrogDebugLogger
import java.io.IOException
import unnamed.CacheConfig
import unnamed.DataCache
import unnamed.InMemoryDataCache

internal object DataCacheFactory {

    fun createCache(context: Context, isProduction: Boolean, config: CacheConfig, useMmap: Boolean = true): DataCache {
        if (useMmap) {
            try {
                return MappedDataCacheImpl(context, isProduction, config)
            } catch (ex: IOException) {
                FrogDebugLogger.error("Init mmap cache failed!") {
                    appendError(ex)
                }
            }
        }
        return InMemoryDataCache(config)
    }
}
