/*
 * Tests the app's SDK start-up as one ordered run. JUnit sorts the methods by name, so the base
 * init, the privacy init, the Frog test-collector case, the user change and the OAID case run in
 * that order. Each test leans on the process-wide state the earlier ones left behind, such as
 * Koin, the default crash handler and gatedApp. Frog's inner instance is read and replaced by
 * reflection, and the one found first is put back afterwards. Two collectors tell the online and
 * test server modes apart by which one receives a log, and the Clog log file is polled to see what
 * a crash or failure recorded.
 */
package com.zebra.flowinfinite

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Looper
import android.provider.Settings
import com.appsflyer.AppsFlyerProperties
import com.bramenia.android.common.log.offline.OfflineStorage
import com.bramenia.android.common.log.stop
import com.bramenia.android.common.util.MdidSdkStatus
import com.zebra.flowinfinite.common.utils.VendorUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.bramenia.android.frog.Frog
import com.bramenia.android.frog.FrogInner
import com.bramenia.android.frog.model.FrogData
import standin.StandInServer
import standin.frogRoutes
import standin.frogs
import unnamed.FrogUrls
import unnamed.ActivityTracker
import unnamed.AnalyticsHelper
import unnamed.AppConfig
import unnamed.AppContextHolder
import unnamed.DeviceIdProvider
import unnamed.EventTracker
import unnamed.GlobalIdManager
import unnamed.KvStoreManager
import unnamed.LogManager
import unnamed.OaidHelper
import unnamed.OaidSdk
import unnamed.ServerConfig
import unnamed.SettingsManager
import unnamed.UserDataManager
import unnamed.UserSessionProvider
import unnamed.b30

/** Base init, the privacy gate and a user change, in the order the app runs them once per process. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SDKInitHelperTest {
    /**
     * JUnit makes a new instance for each test method, so everything the ordered tests share lives
     * here rather than in instance fields.
     */
    companion object {
        private val server by lazy { StandInServer() }
        /**
         * Two separate servers with the same routes, so the one that receives a log shows which
         * host Frog picked.
         */
        private val onlineFrogs by lazy { StandInServer().apply { frogRoutes() } }
        private val testFrogs by lazy { StandInServer().apply { frogRoutes() } }
        /**
         * Reflective handle on Frog's private "inner" field: reading it gives the running
         * FrogInner, and writing it replaces or clears that instance.
         */
        private val frog = Frog::class.java.getDeclaredField("inner").apply { isAccessible = true }

        /** Frog is one per process: the one that other tests started is put aside while these start their own. */
        private val keptFrog by lazy { frog.get(Frog) }
        /**
         * Collects the errors that reach the handler installed in test b, which shows that a crash
         * is passed on after the app's own handler has dealt with it.
         */
        private val handedOn = mutableListOf<Throwable>()

        /** The Application that the privacy init ran with: the Clog client keeps its files there. */
        private var gatedApp: Application? = null
    }

    private val app = RuntimeEnvironment.getApplication()

    /** Logs [url] through Frog once it has started, and flushes until one of the two collectors has it. */
    private fun frogSends(url: String) {
        // One 10 s deadline covers both loops; on timeout the method just returns, and the
        // caller's assertions report the miss.
        val end = System.currentTimeMillis() + 10_000
        // Frog may finish starting on another thread, so the log waits until the current FrogInner
        // reports that it is initialised.
        while (!(frog.get(Frog) as FrogInner).isInitialized() && System.currentTimeMillis() < end) Thread.sleep(50)
        Frog.log(FrogData(661, "1.0", url, 7L, emptyMap()))
        // The url is logged once and then flushed every 50 ms until either collector has a record
        // of it, so a batch that is still queued gets sent.
        while ((onlineFrogs.frogs() + testFrogs.frogs()).none { it.url == url } && System.currentTimeMillis() < end) {
            Frog.flush()
            Thread.sleep(50)
        }
    }

    /** The Clog client's local copy of the record of [url] that holds [text], waiting up to 10 s for it. */
    private fun clogRecord(url: String, text: String): String? {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Needs gatedApp, which test b sets. The file is read again on each pass because the
            // record may be written after the crash call returns.
            val file = OfflineStorage.getLogFile(gatedApp!!)
            // A line matches when it holds the url in quotes and the text, e.g. "/app/crash"
            // together with "boom".
            val record = if (file.exists()) file.readText().lines().find { it.contains("\"$url\"") && it.contains(text) } else null
            if (record != null || System.currentTimeMillis() > end) return record
            Thread.sleep(50)
        }
    }

    @Test
    fun a_baseInitStartsKoinStorageServerModeAndTheGlobalIdStore() {
        // Koin refuses a second start in one process, so any earlier start is stopped before
        // initBaseSdks starts it.
        stopKoin()
        AppConfig.init(app)
        SDKInitHelper.initBaseSdks(app)
        // Both server modes, true and false, are pointed at the StandInServer for the tests that
        // follow.
        ServerConfig.setBaseUrl(true, server.baseUrl)
        ServerConfig.setBaseUrl(false, server.baseUrl)

        assertSame(LogManager, KoinJavaComponent.get<UserSessionProvider>(UserSessionProvider::class.java))
        assertSame(app, AppContextHolder.getAppContext())
        assertTrue(ServerConfig.isOnline())
        // The global-id setter writes through to the "global_id_store" store under "globalId",
        // which the last assertion reads directly.
        GlobalIdManager.setter!!(77L)
        assertEquals(77L, GlobalIdManager.getter!!(0L))
        assertEquals(77L, KvStoreManager.getStore("global_id_store").get("globalId", 0L))
    }

    @Test
    fun b_privacyInitStartsEachSdkOnce() {
        // Robolectric's secure settings supply the OAID value that the privacy init is expected to
        // pick up.
        Settings.Secure.putString(app.contentResolver, "oaid", "oaid-661")
        // Installed before the privacy init, so that the handler the init sets up wraps this one.
        Thread.setDefaultUncaughtExceptionHandler { _, error -> handedOn += error }
        AppConfig.init(app)
        // trimEnd drops the trailing slash of the base URL, so each host is given without it.
        FrogUrls.instance.host = onlineFrogs.baseUrl.trimEnd('/')
        FrogUrls.instance.testHost = testFrogs.baseUrl.trimEnd('/')
        // Touching the lazy keptFrog captures the Frog started elsewhere before the field is
        // cleared below; a later first access would capture null or this class's own instance.
        keptFrog
        frog.set(Frog, null)
        // Resets the once-per-process flag, so the privacy init runs here even if another test has
        // already run it.
        SDKInitHelper.initialized = false
        SDKInitHelper.initPrivacySdks(app)
        gatedApp = app
        // Read between the two init calls: the second call must leave the agreement time and the
        // refresh count unchanged, showing that it does no work twice.
        val agreedAt = KvStoreManager.getStore("privacy").get("agreedAt", 0L)
        SDKInitHelper.initPrivacySdks(app)

        assertTrue(agreedAt > 0)
        assertEquals(agreedAt, KvStoreManager.getStore("privacy").get("agreedAt", 0L))
        assertEquals("oaid-661", OaidHelper.oaid)
        assertEquals(1, b30.d().refreshes)
        val state = AnalyticsHelper.commonState.value!!
        assertEquals(listOf(0, DeviceIdProvider.getDeviceId(), 661, Build.MODEL, Build.MANUFACTURER),
            listOf(state.userId, state.deviceId, state.hostProductId, state.model, state.manufacturer))
        assertEquals("classicalpoetry", EventTracker.appKey)
        assertEquals(VendorUtil.vendor to DeviceIdProvider.getDeviceId(), SettingsManager.getChannel() to SettingsManager.getDeviceId())
        val activity = Robolectric.buildActivity(Activity::class.java).create()
        assertTrue(activity.get() in ActivityTracker.getActivities())
        activity.destroy()
        // config.json's mode is ONLINE: Frog sends to the online collector.
        frogSends("/mode/online")
        assertEquals(listOf("/mode/online"), onlineFrogs.frogs().map { it.url })
        assertTrue(testFrogs.frogs().isEmpty())

        val crash = IllegalStateException("boom")
        // Called directly on the current default handler, which the privacy init replaced.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(listOf(crash), handedOn)
        val record = clogRecord("/app/crash", "boom")!!
        // The record carries the user id 0 from before any login and the product id 661 that the
        // Frog logs also use.
        assertTrue(record, record.contains("\"userId\":\"0\"") && record.contains("\"hostProductId\":\"661\""))
    }

    @Test
    fun b_testBuildsFrogSendsToTheTestCollector() {
        (frog.get(Frog) as FrogInner).dispose()
        // With the Frog from the privacy init disposed and the field cleared, AnalyticsHelper.init
        // below starts a fresh Frog with these arguments, which sends to the test collector.
        frog.set(Frog, null)
        val clock = object : unnamed.Clock {
            override fun now() = System.currentTimeMillis()
        }
        AnalyticsHelper.init(app, AppConfig.productId, clock, { LogManager.getUserInfo().userId }, false, "", { "1.0" }, false)
        try {
            frogSends("/mode/test")
            assertEquals(listOf("/mode/test"), testFrogs.frogs().map { it.url })
            assertTrue(onlineFrogs.frogs().none { it.url == "/mode/test" })
        } finally {
            (frog.get(Frog) as FrogInner).dispose()
            // Runs even on failure, so later tests get back the Frog that was running before this
            // class.
            frog.set(Frog, keptFrog)
        }
    }

    @Test
    fun c_userLoginChangesTheSessionAndTellsTheSdks() {
        AppConfig.init(app)
        // As NativeBridge.onUserLogin does for zfiOnUserLogin.
        LogManager.setUserId(42)
        SettingsManager.update(42)
        // Runs what the user change posted to the main thread before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(42, LogManager.getCurrentUser().userId)
        assertEquals(42, UserDataManager.getInstance().user.userId)
        assertEquals(42, AnalyticsHelper.commonState.value!!.userId)
        assertEquals("42", AppsFlyerProperties.getInstance().getString("AppUserId"))
        // Only LogManager is told this time, yet AppsFlyer's user id still follows it.
        LogManager.setUserId(43)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("43", AppsFlyerProperties.getInstance().getString("AppUserId"))

        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("later"))
        // The crash record takes the user id that is current at the time of the crash: 43, not the
        // 0 seen in test b.
        assertTrue(clogRecord("/app/crash", "later")!!.contains("\"userId\":\"43\""))
        // Nothing has set an OAID SDK status yet; test d is the first to do so.
        assertEquals(null, OaidSdk.mdidSdkStatus)
    }

    @Test
    fun d_oaidOnADeviceWithoutOneIsMarkedNotSupportedAndKeptEmpty() {
        OaidHelper.init(app)

        // On Robolectric's device the OAID init ends as not supported and writes its
        // NullPointerException failure to the Clog file, without adding a refresh.
        assertEquals(MdidSdkStatus.NOT_SUPPORT, OaidSdk.mdidSdkStatus)
        assertTrue(clogRecord("/app/oaidHelper/initMdidSdkFailed", "NullPointerException") != null)
        assertEquals(1, b30.d().refreshes)
        // Stops the Clog client and Koin, so later test classes start without them.
        runBlocking { stop() }
        stopKoin()
    }
}
