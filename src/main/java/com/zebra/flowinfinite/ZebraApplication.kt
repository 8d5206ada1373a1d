/*
 * Runs at each process start: it loads config, starts the base services, restores the environment
 * and clears web cookies.
 */
package com.zebra.flowinfinite

import android.app.Application
import com.zebra.flowinfinite.common.utils.restoreEnvironment
import unnamed.AppConfig
import unnamed.WebAppHelper

class ZebraApplication: Application() {
    override fun onCreate() {
        super.onCreate()
        // Must come before initBaseSdks, which reads AppConfig.config for the base URLs.
        AppConfig.init(this)
        SDKInitHelper.initBaseSdks(this)
        restoreEnvironment(this)
        clearWebCookies()
    }

    private fun clearWebCookies() {
        WebAppHelper.clearCookies()
    }
}
