/*
 * Starts the app's services in two phases. initBaseSdks sets up storage, dependency injection,
 * server base URLs and global id access. initPrivacySdks starts analytics, crash reporting, event
 * tracking, switches, push, session tracking and a listener for user changes, and it runs at most
 * once per process because of the initialized flag. Several services get providers that read the
 * current time or the logged-in user id on every call. A local broadcast keeps crash reporting and
 * the session in step when the user id changes.
 */
package com.zebra.flowinfinite

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mmkv.MMKV
import com.zebra.flowinfinite.api.SwitchManager
import com.zebra.flowinfinite.appsflyer.AppsFlyerInitHelper
import com.zebra.flowinfinite.common.utils.VendorUtil
import com.zebra.flowinfinite.globalid.ChildsongGlobalIdUtil
import unnamed.ActivityTracker
import unnamed.AnalyticsHelper
import unnamed.AppConfig
import unnamed.AppInfo
import unnamed.Clock
import unnamed.CrashReportHelper
import unnamed.DeviceIdProvider
import unnamed.EventTracker
import unnamed.GlobalIdManager
import unnamed.LogManager
import unnamed.OaidHelper
import unnamed.PrivacyHelper
import unnamed.PushManager
import unnamed.ServerConfig
import unnamed.SessionTracker
import unnamed.SettingsManager
import unnamed.StartupInitializer
import unnamed.StorageHelper
import unnamed.TimeProvider
import unnamed.UserDataManager
import com.zebra.flowinfinite.UserIdProvider

object SDKInitHelper {
    var initialized = false

    fun initPrivacySdks(application: Application) {
        if (initialized) {
            return
        }
        // The flag is set before any init step runs, so a second call returns at once even if a
        // later step throws.
        initialized = true

        PrivacyHelper.init(application)
        OaidHelper.init(application)

        AnalyticsHelper.init(application,
            AppConfig.productId,
            object: Clock {
                override fun now(): Long {
                    return currentTime
                }
            },
            { userId },
            ServerConfig.isOnline(),
            VendorUtil.vendor,
            { AppInfo.getVersionName() },
            false)
        // Receives the user id as it stands now, unlike the lambda above, which re-reads it;
        // onUserChanged updates it later.
        CrashReportHelper.init(application, userId, AppInfo.getVersionName(), AppConfig.productId)
        EventTracker.init(application, AppConfig.config.appKey.orEmpty(), object: TimeProvider {
            override fun now(): Long {
                return currentTime
            }
        })
        initActivityCallbacks(application)
        AppsFlyerInitHelper.init(application, userId)
        SwitchManager.init(application, object: UserIdProvider {
            override fun getUserId(): String {
                return userId.toString()
            }
        })
        PushManager.register(application)
        registerForUserStateChange(application)
        SettingsManager.setChannel(VendorUtil.vendor)
        SettingsManager.setDeviceId(DeviceIdProvider.getDeviceId())
    }

    fun initActivityCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(ActivityTracker)
        // The session is updated with false at startup, while a user change updates it with true.
        SessionTracker.start()
        SessionTracker.update(false)
    }

    private val currentTime: Long
        get() = System.currentTimeMillis()

    fun initBaseSdks(application: Application) {
        MMKV.initialize(application)
        KoinHelper.init(application)
        StorageHelper.init(application)
        // Both base URLs are stored before the online flag is set; a missing config value becomes
        // an empty string.
        ServerConfig.setBaseUrl(true, AppConfig.config.onlineBaseUrl.orEmpty())
        ServerConfig.setBaseUrl(false, AppConfig.config.testBaseUrl.orEmpty())
        ServerConfig.setOnline(AppConfig.isOnline())
        GlobalIdManager.setGlobalIdGetter(ChildsongGlobalIdUtil.globalIdFromLocalGetter);
        GlobalIdManager.setGlobalIdSetter(ChildsongGlobalIdUtil.globalIdFromLocalSetter);
        StartupInitializer.init(application)
    }

    /**
     * Re-read from LogManager on every access, so providers built on it see the current user.
     */
    private val userId: Int
        get() = LogManager.getUserInfo().userId

    private fun onUserChanged() {
        UserDataManager.getInstance().refresh()
        CrashReportHelper.setUserId(userId)
        SessionTracker.update(true)
    }

    /**
     * Each local broadcast with action UserConst.UserId.Changed triggers onUserChanged, which
     * refreshes user data and passes the new id to crash reporting.
     */
    private fun registerForUserStateChange(application: Application) {
        LocalBroadcastManager.getInstance(application)
            .registerReceiver(object: BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    onUserChanged()
                }
            }, IntentFilter("UserConst.UserId.Changed"))
    }
}
