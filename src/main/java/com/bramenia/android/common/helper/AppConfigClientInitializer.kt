/*
 * Factory function object that returns the registry's AppConfigClient for the application context
 * on each call.
 */
package com.bramenia.android.common.helper

import com.bramenia.android.appconfig.AppConfigClient
import unnamed.AppConfigClientRegistry
import unnamed.AppContextHolder

object AppConfigClientInitializer : () -> AppConfigClient {
    override fun invoke() = AppConfigClientRegistry.get(AppContextHolder.getAppContext())
}
