/*
 * Builds the default Config lazily, once, on first access; each argument is written as a product,
 * for example 7 * 24 * 60 * 60 * 1000L equals 604,800,000.
 */
package com.bramenia.android.common.log

internal val defaultConfig by lazy {
    Config(
            20,
            16 * 1024,
            1000 * 1024,
            5 * 1000L,
            1000,
            20 * 1000L,
            5,
            32 * 1024L,
            10 * 1000,
            45 * 1000,
            7 * 24 * 60 * 60 * 1000L,
            64 * 1024,
            1024 * 1024,
            7 * 24 * 60 * 60 * 1000L,
            500 * 1024 * 1024,
            1024 * 1024 * 1024L
    )
}
