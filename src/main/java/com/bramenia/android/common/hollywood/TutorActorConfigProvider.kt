/*
 * Each call builds a new ActorConfig from the debug flag, a fixed host and 80 twice.
 */
package com.bramenia.android.common.hollywood

import unnamed.AppConfig as Config

/**
 * 取到家教的配置
 *
 *
 */
object TutorActorConfigProvider : () -> ActorConfig {
    override fun invoke(): ActorConfig =
            ActorConfig(Config.isDebug(), "mock-test.example", 80, 80)
}
