package com.bramenia.android.common.hollywood

/**
 * Where a Hollywood actor connects: its host and ports, and whether it runs in debug mode.
 */
data class ActorConfig(val isDebug: Boolean, val host: String, val port: Int = 80, val httpPort: Int = 80)
