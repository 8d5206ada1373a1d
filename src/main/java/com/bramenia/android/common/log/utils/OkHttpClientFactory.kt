/*
 * Holds one OkHttp client, built on first access with connect and read timeouts from defaultConfig
 * read as milliseconds.
 */
package com.bramenia.android.common.log.utils

import com.bramenia.android.common.log.defaultConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object OkHttpClientFactory {
    /**
     * Built once, so later changes to defaultConfig have no effect on it.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(defaultConfig.connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(defaultConfig.readTimeout, TimeUnit.MILLISECONDS)
            .build()
    }
}
