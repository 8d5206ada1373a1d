/*
 * Drives push registration and message delivery under Robolectric. ShadowBuild's manufacturer
 * decides which vendor target PushTargetManager picks. An HTTP server in the same process records
 * register and /devices requests and can be told to fail them. PushMessageReceiverService intents
 * that the app starts are run by hand. The tests share process-wide state: PushTargetManager's
 * token, channel, scheduled task and executor, ActivityTracker's activities, ServerConfig URLs and
 * the server's records. setUp therefore resets each of these, and tearDown cancels the pending
 * pass and stops Koin. Work that runs outside the test thread is awaited by polling with the main
 * looper idled.
 */
package com.zebra.flowinfinite

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import com.tencent.mmkv.MMKV
import com.vallenix.android.solar.push.oppo.component.PushMessageService
import com.vallenix.android.solar.push.vivo.component.PushMessageReceiverImpl
import com.vallenix.android.solar.push.xiaomi.MiPushMessageReceiver
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.zebra.flowinfinite.flowinfinite.MainActivity
import com.zebra.flowinfinite.flowinfinite.WelcomeActivity
import com.zebra.flowinfinite.flowinfinite.dart
import com.zebra.flowinfinite.flowinfinite.flutter
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.util.concurrent.TimeUnit
import standin.StandInServer
import standin.httpRoutes
import unnamed.ActivityTracker
import unnamed.AppContextHolder
import unnamed.KvStoreManager
import unnamed.PushListener
import unnamed.PushManager
import unnamed.PushMessageData
import unnamed.PushTargetManager
import unnamed.ServerConfig

@RunWith(RobolectricTestRunner::class)
class PushTest {
    companion object {
        /**
         * One server for the whole class, created once, so its baseUrl stays the same for every
         * test.
         */
        private val server = StandInServer().apply { httpRoutes() }
        /**
         * The register path; its query carries the token and the channel.
         */
        private const val REGISTER = "/example-notify-push/android/push/register"
        /**
         * The key in the "push" store that holds the device key once /devices accepts the device.
         */
        private const val DEVICE_KEY = "push.pushDeviceKey"
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        MMKV.initialize(app)
        // Both the online and the offline base URL point at the server, so requests reach it
        // whichever one the code uses.
        ServerConfig.setOnline(false)
        ServerConfig.setBaseUrl(true, server.baseUrl)
        ServerConfig.setBaseUrl(false, server.baseUrl)
        // 0 lets requests succeed; tests set 500 to refuse them.
        server.failWith = 0
        server.received.clear()
        // Cleared so that a token from an earlier test cannot satisfy a "token" wait early.
        PushTargetManager.token = null
        PushTargetManager.channel = null
        // Activities that earlier tests in this process left open.
        ActivityTracker.getActivities().forEach { ActivityTracker.onActivityDestroyed(it) }
        // A registration pass that an earlier test scheduled could start a push service in this one.
        PushTargetManager.scheduledTask?.cancel(false)
        // activeCount counts executor threads that are running a task, so 0 means no earlier pass
        // is still in flight.
        await("earlier registration pass") { PushTargetManager.executor.activeCount == 0 }
    }

    @After
    fun tearDown() {
        PushTargetManager.scheduledTask?.cancel(false)
        // The Koin context is global to the process; stopping it lets the next test start without
        // one.
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s plus idle time). It idles the main looper
     * before each check so that posted callbacks run first.
     */
    private fun await(what: String, done: () -> Boolean) {
        repeat(400) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out: $what")
    }

    /**
     * The registration pass that runs at once has ended (it waits for its next run, or it stopped itself), and the
     * answer of a register that it made again, with no token yet, has been taken.
     */
    private fun awaitPass() {
        // The task is read once, so a later scheduleRegistration that replaces it does not change
        // which pass is being awaited.
        val task = PushTargetManager.scheduledTask
        // A positive delay means the pass has finished and is waiting for its next run; isDone
        // means it stopped itself.
        await("registration pass") { task.isDone || task.getDelay(TimeUnit.MILLISECONDS) > 0 }
        idle()
    }

    /**
     * True only for an explicitly enabled component; the default state counts as not enabled.
     */
    private fun enabled(component: Class<*>) =
        app.packageManager.getComponentEnabledSetting(ComponentName(app, component)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED

    private fun registerOn(manufacturer: String) {
        // The manufacturer must be set before register, which uses it to choose the push target.
        ShadowBuild.setManufacturer(manufacturer)
        PushManager.register(app)
        idle()
    }

    private fun xiaomiBroadcast(message: java.io.Serializable, action: String = MiPushClient.ACTION_RECEIVE_MESSAGE) {
        // setPackage makes the broadcast explicit to this app's receivers.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra(MiPushClient.EXTRA_MESSAGE, message))
        idle()
    }

    private fun vivoClick(link: String) {
        app.sendBroadcast(Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(app.packageName)
            .putExtra("command", "click").putExtra("skip_content", link).putExtra("title", "t").putExtra("content", "c"))
        idle()
    }

    private fun runPushService(type: Int, extra: String, value: String) {
        app.startService(Intent(app, PushMessageReceiverService::class.java).putExtra("type", type).putExtra(extra, value))
        runStartedPushService(type)
    }

    @Test
    fun registrationPicksTheDeviceVendorAndSubmitsItsTokenUntilAccepted() {
        registerOn("Xiaomi")
        await("token") { PushTargetManager.token != null }
        // A Xiaomi device uses channel 4, and only that vendor's receiver is enabled.
        assertEquals(4, PushTargetManager.channel)
        assertEquals(4, PushTargetManager.getCurrentChannel())
        assertTrue(enabled(MiPushMessageReceiver::class.java))
        assertFalse(enabled(PushMessageReceiverImpl::class.java))
        assertFalse(enabled(PushMessageService::class.java))

        awaitPass() // the first pass may have run before the token came, or after it
        server.received.clear()
        // With the server answering 500, the next register submit is refused.
        server.failWith = 500
        PushTargetManager.scheduleRegistration(app, PushManager)
        await("refused submit") { server.receivedAt(REGISTER).isNotEmpty() }
        awaitPass()
        // A refused submit leaves the task scheduled.
        assertFalse(PushTargetManager.scheduledTask.isCancelled) // runs again in 60 s

        server.failWith = 0
        server.received.clear()
        PushTargetManager.scheduleRegistration(app, PushManager)
        // An accepted submit cancels the task, so isCancelled marks success.
        await("accepted submit") { PushTargetManager.scheduledTask.isCancelled }
        val queries = server.receivedAt(REGISTER).map { it.query!! }
        // Every register request carries the current token and channel 4.
        assertTrue("$queries", queries.isNotEmpty() && queries.all { "token=${PushTargetManager.token}" in it && "channel=4" in it })
    }

    @Test
    fun eachVendorAnswersThroughItsSdkCallbackAndOtherDevicesGetNoChannel() {
        // OPPO and OnePlus share channel 6; any other maker gets -1.
        for ((maker, channel) in listOf("vivo" to 7, "OPPO" to 6, "OnePlus" to 6, "Google" to -1)) {
            PushTargetManager.token = null
            PushTargetManager.channel = null
            registerOn(maker)
            awaitPass()
            assertEquals(maker, channel, PushTargetManager.getCurrentChannel())
            // With no vendor, the channel field stays null while getCurrentChannel reports -1.
            assertEquals(maker, channel.takeIf { it > 0 }, PushTargetManager.channel)
            // A token exists exactly when a channel was picked.
            assertEquals(maker, channel > 0, !PushTargetManager.token.isNullOrBlank())
        }
    }

    /** The next push service of this type that the app started, run as Android runs it; the registration pass starts type 0. */
    private fun runStartedPushService(type: Int): Intent {
        var intent: Intent? = null
        await("started push service $type") {
            // nextStartedService removes each intent it returns, so started services of other
            // types that are skipped here are gone for later calls.
            generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.getIntExtra("type", -1) == type }.also { intent = it } != null
        }
        assertEquals(PushMessageReceiverService::class.java.name, intent!!.component!!.className)
        // Creates and starts the service as the system would, then waits until it stops itself.
        val service = Robolectric.buildService(PushMessageReceiverService::class.java, intent).create().startCommand(0, 1).get()
        await("push service") { shadowOf(service).isStoppedBySelf }
        return intent!!
    }

    @Test
    @Config(application = ZebraApplication::class)
    fun initSdksOnAXiaomiSendsItsTokenAndRegistersTheDevice() {
        ShadowBuild.setManufacturer("Xiaomi")
        // Reset so that SDK initialisation runs again in this process.
        SDKInitHelper.initialized = false
        val page = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            assertEquals("success: 0", page.get().dart("zfiInitSdks").toString())
            await("token") { PushTargetManager.token != null }
            assertEquals(4, PushTargetManager.getCurrentChannel())
            awaitPass()
            // The first pass may have run before the token came; the next one (60 s on) is run now.
            PushTargetManager.scheduleRegistration(app, PushManager)
            await("token sent") { server.receivedAt(REGISTER).isNotEmpty() }
            assertTrue("token=${PushTargetManager.token}" in server.receivedAt(REGISTER).first().query!!)
            // The type 0 service receives the token as channel_id.
            assertEquals(PushTargetManager.token, runStartedPushService(0).getStringExtra("channel_id"))
            await("device") { server.receivedAt("/devices").isNotEmpty() }
            assertTrue(String(server.receivedAt("/devices").first().body).contains(PushTargetManager.token!!))
        } finally {
            page.pause().stop().destroy()
        }
    }

    @Test
    @Config(application = ZebraApplication::class)
    fun aClickedLinkStartsTheAppOnItsPageOrIsPushedOnTheRunningPage() {
        registerOn("Xiaomi")
        xiaomiBroadcast(MiPushMessage("/poem/detail?id=5", "t", "d"))
        // The service gets the link inside a JSON array of urls, with its slashes escaped.
        assertEquals("""["\/poem\/detail?id=5"]""", runStartedPushService(1).getStringExtra("urls"))
        val launch = shadowOf(app).nextStartedActivity
        // The click cold-starts the app through WelcomeActivity.
        assertEquals(WelcomeActivity::class.java.name, launch.component!!.className)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup()
        welcome.destroy()
        // Destroying the welcome page leaves two started activities: one carrying a "page" extra
        // and one without it.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val main = Robolectric.buildActivity(MainActivity::class.java, opened.first { !it.hasExtra("page") }).setup()
        try {
            assertEquals("/poem/detail?id=5", opened.single { it.hasExtra("page") }.getStringExtra("page"))

            xiaomiBroadcast(MiPushMessage("/poem/detail?id=6", "t", "d"))
            runStartedPushService(1)
            // Delivers the second link to the running MainActivity, which sends pushRoute with the
            // link to Dart.
            main.newIntent(shadowOf(app).nextStartedActivity)
            val sent = main.get().flutter.flutterEngine.dartExecutor.binaryMessenger.sentToDart.map { it.second.method to it.second.arguments }
            assertTrue(sent.toString(), ("pushRoute" to "/poem/detail?id=6") in sent)

            PushTargetManager.token = null // the Xiaomi token, which would register the device again
            registerOn("vivo")
            vivoClick("https://example.org/a")
            runStartedPushService(1)
            val web = shadowOf(app).nextStartedActivity
            // A web link is opened with ACTION_VIEW on its URL.
            assertEquals(Intent.ACTION_VIEW, web.action)
            assertEquals("https://example.org/a", web.dataString)
        } finally {
            main.pause().stop().destroy()
        }
    }

    @Test
    fun everyVendorsMessagesReachTheAppsListener() {
        val heard = mutableListOf<String>()
        val listener = object : PushListener {
            override fun onArrived(context: Context, data: PushMessageData) { heard += "arrived ${data.payload} ${data.title}" }
            override fun onClicked(context: Context, data: PushMessageData) { heard += "clicked ${data.payload} ${data.title}" }
            override fun onPassThrough(context: Context, data: PushMessageData) { heard += "pass ${data.payload} ${data.title}" }
        }
        fun registerListener(maker: String) {
            ShadowBuild.setManufacturer(maker)
            // All three targets are added; the manufacturer set above decides which one register
            // uses.
            PushTargetManager.addTarget(unnamed.MiPushCenter())
            PushTargetManager.addTarget(unnamed.OppoPushTarget())
            PushTargetManager.addTarget(unnamed.VivoPushChannel())
            PushTargetManager.register(app, listener, false, server.baseUrl, 1)
            idle()
        }
        registerListener("Xiaomi")
        // The arrival action reaches onArrived, and passThrough = 1 below reaches onPassThrough.
        xiaomiBroadcast(MiPushMessage("m1", "t1", "d"), MiPushClient.ACTION_MESSAGE_ARRIVED)
        xiaomiBroadcast(MiPushMessage("m2", "t2", "d", passThrough = 1))
        // a command result without a reason leaves the receiver running
        xiaomiBroadcast(MiPushCommandMessage("set-user-account", null, 0L, null))
        registerListener("vivo")
        vivoClick("v1")
        registerListener("OPPO")
        val intent = Intent().putExtra("title", "t3").putExtra("content", "o1")
        // The OPPO service turns its title and content into a pass-through message.
        Robolectric.buildService(PushMessageService::class.java, intent).create().startCommand(0, 1)
        // The order must match; the command message adds nothing.
        assertEquals(listOf("arrived m1 t1", "pass m2 t2", "clicked v1 t", "pass o1 t3"), heard)
    }

    @Test
    fun pushServiceRegistersTheDeviceOnceAndKeepsNoKeyOnFailure() {
        val store = KvStoreManager.getStore("push")
        // The first device request is refused.
        server.failWith = 500
        runPushService(0, "channel_id", "c1")
        await("refused device") { server.receivedAt("/devices").size == 1 }
        // Gives a late store write time to happen before the key is checked.
        Thread.sleep(100)
        idle()
        assertEquals("", store.get(DEVICE_KEY, "")) // R5 C18: not "null"

        server.failWith = 0
        runPushService(0, "channel_id", "c1")
        await("device key") { !store.get(DEVICE_KEY, "").isNullOrEmpty() }
        // An accepted device stores a positive integer key.
        assertTrue(store.get(DEVICE_KEY, "")!!.toInt() > 0)
        runPushService(0, "channel_id", "c1")
        Thread.sleep(100)
        // With a key stored, the third run sends no request: one refused plus one accepted makes
        // 2.
        assertEquals(2, server.receivedAt("/devices").size)
    }

    @Test
    fun pushServiceOpensTheFirstUrlThroughTheLauncherOrInTheRunningApp() {
        val launcher = ComponentName(app, "com.zebra.flowinfinite.flowinfinite.WelcomeActivity")
        // Registers a MAIN/LAUNCHER activity so that the service can resolve the app's launcher
        // for a cold start.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        runPushService(1, "urls", """["/poem?id=1","/other"]""")
        val cold = shadowOf(app).nextStartedActivity
        assertEquals(launcher, cold.component)
        // Only the first URL is passed, under push.url.
        assertEquals("/poem?id=1", cold.getStringExtra("push.url"))

        // With the tracker registered, the open activity below counts as a running app.
        app.registerActivityLifecycleCallbacks(ActivityTracker)
        val running = Robolectric.buildActivity(Activity::class.java).create()
        try {
            runPushService(1, "urls", """["/poem?id=2"]""")
            val warm = shadowOf(app).nextStartedActivity
            // A running app gets MainActivity with the URL as its data.
            assertEquals(MainActivity::class.java.name, warm.component!!.className)
            assertEquals("/poem?id=2", warm.dataString)
        } finally {
            running.destroy()
            // Unregistered so that the tracker does not keep collecting activities in later tests.
            app.unregisterActivityLifecycleCallbacks(ActivityTracker)
        }
    }
}
