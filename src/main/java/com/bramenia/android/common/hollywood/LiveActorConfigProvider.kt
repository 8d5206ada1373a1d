/*
 * Each call returns a new ActorConfig built from the app's debug flag and the host string
 * resource.
 */
package com.bramenia.android.common.hollywood

import com.bramenia.android.common.R
import unnamed.AppConfig as Config
import com.bramenia.android.common.util.ResUtils

/**
 * 取到流媒体环境的配置
 *
 *
 */
object LiveActorConfigProvider : () -> ActorConfig {
    override fun invoke(): ActorConfig =
            ActorConfig(Config.isDebug(), ResUtils.getString(R.string.live_hollywood_ip))
}
