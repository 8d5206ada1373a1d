package com.bramenia.android.carp

import com.bramenia.android.carp.CarpConfig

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
