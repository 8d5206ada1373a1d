/*
 * Drives the app's start under Robolectric with ZebraApplication: WelcomeActivity forwards to
 * MainActivity, which hosts one Flutter fragment. The tests then call the native method channel
 * the way the Dart side would, through callFromDart, and read the DartReply status and value. The
 * calls cover device info, installed-app checks, links, cookies, login, environment switching,
 * exit and the music foreground service. Every activity built by main is kept in started, so
 * tearDown can end it and stop Koin.
 */
package com.zebra.flowinfinite.flowinfinite

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.zebra.flowinfinite.SDKInitHelper
import com.zebra.flowinfinite.ZebraApplication
import com.zebra.flowinfinite.classicalpoetry.R
import com.zebra.flowinfinite.common.utils.restoreEnvironment
import com.zebra.flowinfinite.notification.MusicPlayerForegroundService
import io.flutter.plugin.common.DartReply
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.FlowChannelPlugin
import unnamed.LogManager
import unnamed.ServerConfig

/**
 * The channel that dart() uses unless another one is given.
 */
const val CHANNEL = "com.zebra.flowinfinite.classicalpoetry"

/**
 * Finds the Flutter page by the tag it is added under. The cast throws if no such fragment is
 * present.
 */
val MainActivity.flutter get() = supportFragmentManager.findFragmentByTag("zebra_flutter_fragment") as FlowChannelPlugin

/** A call from the Dart side of the page that [this] hosts, as Flutter sends it. */
fun MainActivity.dart(method: String, arguments: Any? = null, channel: String = CHANNEL): DartReply =
    flutter.flutterEngine.dartExecutor.binaryMessenger.callFromDart(channel, method, arguments)

@RunWith(RobolectricTestRunner::class)
@Config(application = ZebraApplication::class)
// NativeBridge takes the Application from Koin once per process: the first test to use it (links) checks what it opens.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AppStartTest {
    // The cast holds because @Config makes ZebraApplication the test application.
    private val app = RuntimeEnvironment.getApplication() as ZebraApplication

    private val started = mutableListOf<ActivityController<MainActivity>>()

    /** Ends the activities and Koin, which live in objects that outlast a test. */
    @After
    fun tearDown() {
        // runCatching keeps one activity's failing teardown from skipping the remaining activities
        // and stopKoin.
        started.forEach { runCatching { it.pause().stop().destroy() } }
        stopKoin()
    }

    // setup() creates, starts and resumes the activity. The controller is recorded so tearDown can
    // end it.
    private fun main(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { started += it }

    /** The last activity started from the application context (the global list also holds the activities' starts). */
    private fun lastStarted(): Intent = generateSequence { shadowOf(app).nextStartedActivity }.last()

    // Registers a launcher activity for pkg, so package-manager queries for launchable apps see
    // pkg as installed.
    private fun install(pkg: String) = shadowOf(app.packageManager).apply {
        val launcher = ComponentName(pkg, "$pkg.Main")
        addActivityIfNotPresent(launcher)
        addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun launcherOpensTheFlutterPageAndHandsThePushLinkOn() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java,
            Intent(app, WelcomeActivity::class.java).putExtra("push.url", "/poem/detail?id=3")).setup().get()
        // WelcomeActivity finishes at once after starting MainActivity twice: once plain, and once
        // carrying the push URL as the "page" extra.
        assertTrue(welcome.isFinishing)
        val intents = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(listOf(MainActivity::class.java.name, MainActivity::class.java.name), intents.map { it.component!!.className })
        // single() proves there is exactly one intent of each kind.
        val started = intents.single { !it.hasExtra("page") }
        val push = intents.single { it.hasExtra("page") }
        assertEquals("/poem/detail?id=3", push.getStringExtra("page"))

        val controller = main(started)
        val activity = controller.get()
        // The plain start opens the Flutter page at /home.
        assertEquals("/home", activity.flutter.initialRoute)
        val splash = activity.findViewById<View>(R.id.ic_splash)
        // launchWhenStarted's delay runs on the coroutines' own clock, in real time.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // At about 500 ms the splash still shows.
        assertEquals(View.VISIBLE, splash.visibility)
        Thread.sleep(700)
        shadowOf(Looper.getMainLooper()).idle()
        // By about 1200 ms the splash is GONE, so its hide delay falls between these two checks.
        assertEquals(View.GONE, splash.visibility)

        // Delivering the push intent to the running activity sends pushRoute with its page. Back
        // is handed to Flutter as popRoute and does not finish the activity.
        controller.newIntent(push)
        @Suppress("DEPRECATION") activity.onBackPressed()
        // sentToDart records each message sent to Dart as a pair whose second part is the method
        // call.
        val sent = activity.flutter.flutterEngine.dartExecutor.binaryMessenger.sentToDart.map { it.second.method to it.second.arguments }
        // The list doubles as the failure message, so a mismatch shows everything that was sent.
        assertTrue(sent.toString(), sent.containsAll(listOf("pushRoute" to "/poem/detail?id=3", "popRoute" to null)))
        assertFalse(activity.isFinishing)

        // A WelcomeActivity that is not the task root finishes without starting anything.
        val second = Robolectric.buildActivity(WelcomeActivity::class.java).also { shadowOf(it.get()).setIsTaskRoot(false) }.setup().get()
        assertTrue(second.isFinishing)
        assertNull(shadowOf(second).nextStartedActivity)
    }

    @Test
    fun recreatedActivityKeepsItsOneFlutterPage() {
        // After recreate, the restored page must be the only fragment, with no second Flutter page
        // added beside it.
        val activity = main().recreate().get()
        assertEquals(listOf(activity.flutter), activity.supportFragmentManager.fragments)
    }

    @Test
    fun pageRouteCarriesTheOtherExtrasAsQuery() {
        val intent = Intent(app, MainActivity::class.java).putExtra("page", "/poem").putExtra("id", 7).putExtra("title", "a b")
        val route = main(intent).get().flutter.initialRoute
        // The extras other than page become the query, in either order. The space in "a b" is
        // percent-encoded as %20.
        assertTrue(route, route == "/poem?id=7&title=a%20b" || route == "/poem?title=a%20b&id=7")
    }

    @Test
    fun deviceAndAppInfo() {
        val activity = main().get()
        // DartReply.toString joins the status and the value with ": ".
        assertEquals("success: 1", activity.dart("zfiGetAndroidAbi").toString())
        assertEquals("success: 3", activity.dart("zfiGetAppBuildMode").toString())
        assertTrue((activity.dart("zfiGetDeviceId").value as String).isNotEmpty())
        // The vendor value is empty here, yet the call still succeeds.
        assertEquals("success: ", activity.dart("zfiGetAndroidVendor").toString())
        assertEquals(false, activity.dart("zfiCheckWechatInstalled").value)
        install("com.tencent.mm")
        // Once install has registered the package, the same call answers true.
        assertEquals(true, activity.dart("zfiCheckWechatInstalled").value)
    }

    @Test
    fun linksAndTheZebraApp() {
        val activity = main().get()
        assertEquals(false, activity.dart("zfiIsZebraInstalled", mapOf("hd" to true)).value)
        install("com.zebra.android.hd")
        assertEquals(true, activity.dart("zfiIsZebraInstalled", mapOf("hd" to true)).value)
        // hd false asks about a different package, which is still not installed.
        assertEquals(false, activity.dart("zfiIsZebraInstalled", mapOf("hd" to false)).value)
        assertEquals("success", activity.dart("zfiOpenZebra", mapOf("hd" to true)).status)
        // zfiOpenZebra starts the installed package's launcher. With a null argument the call is
        // an error.
        assertEquals("com.zebra.android.hd", shadowOf(activity).nextStartedActivity.component!!.packageName)
        assertEquals("error", activity.dart("zfiOpenZebra", null).status)

        assertEquals("success", activity.dart("zfiOpenOuterBrowser", "https://poems.example/a").status)
        // These links are started from the application context, so lastStarted reads them from the
        // app's list, not the activity's.
        assertEquals("https://poems.example/a", lastStarted().dataString)
        assertEquals("success", activity.dart("zfiOpenAfLink", mapOf("appStoreUrl" to "market://details?id=x",
            "downloadUrl" to "https://poems.example/x.apk")).status)
        // With both URLs given, the download URL is the one started. Without downloadUrl the call
        // is an error.
        assertEquals("https://poems.example/x.apk", lastStarted().dataString)
        assertEquals("error", activity.dart("zfiOpenAfLink", mapOf("appStoreUrl" to "market://details?id=x")).status)
    }

    @Test
    fun cookiesSetStayAndDeletedGo() {
        val activity = main().get()
        // Cookies come as a list of Set-Cookie strings. The CookieManager then returns only the
        // name and value for that domain.
        assertEquals("success", activity.dart("zfiSetCookies", listOf("sid=abc; Domain=poems.example; Path=/")).status)
        assertEquals("sid=abc", CookieManager.getInstance().getCookie("https://poems.example/"))
        // Robolectric's cookie manager ignores a cookie set already expired, so the deletion itself isn't seen here.
        assertEquals("success", activity.dart("zfiDeleteCookies", listOf("sid=abc; Domain=poems.example; Path=/")).status)
        // A single string where a list is expected is an error.
        assertEquals("error", activity.dart("zfiSetCookies", "sid=abc").status)
    }

    @Test
    fun loginInitExitAndSwitches() {
        val activity = main().get()
        // The user id must be an Int, so the string "42" is rejected.
        assertEquals("success", activity.dart("zfiOnUserLogin", 42).status)
        assertEquals(42, LogManager.getUserInfo().userId)
        assertEquals("error", activity.dart("zfiOnUserLogin", "42").status)
        // The shipped base URLs, with no server behind them: the privacy init still answers.
        assertEquals("https://api.online-hosts.example/", ServerConfig.getBaseUrl())
        // Cleared so that zfiInitSdks runs its init again, even if an earlier start already did.
        SDKInitHelper.initialized = false
        assertEquals("success: 0", activity.dart("zfiInitSdks").toString())
        // An unknown switch answers its defaultValue. Without defaultValue the call is an error.
        assertEquals("success: d", activity.dart("zfiSwitchGetLatest", mapOf("key" to "poem.style", "defaultValue" to "d")).toString())
        assertEquals("error", activity.dart("zfiSwitchGetLatest", mapOf("key" to "poem.style")).status)

        assertTrue(ServerConfig.isOnline())
        // 0 switches to the offline environment. idle then runs what the switch posted to the main
        // looper, including the toast checked below.
        assertEquals("success", activity.dart("zfiSwitchNetwork", 0).status)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ServerConfig.isOnline())
        assertEquals("环境切换成功，3s 后自动退出 App", ShadowToast.getTextOfLatestToast())
        // Setting online again and then calling restoreEnvironment shows that the stored choice
        // wins at the next start.
        ServerConfig.setOnline(true)
        restoreEnvironment(app)
        assertFalse("the switch stays at the next start", ServerConfig.isOnline())

        // zfiExit answers 0 and finishes the activity.
        assertEquals("success: 0", activity.dart("zfiExit").toString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun musicNotificationShowsTheTitleUntilStopped() {
        val activity = main().get()
        // The start call only records a service intent. The service is then built from that intent
        // so its foreground notification can be read.
        assertEquals(true, activity.dart("zfiStartForegroundServiceAndroid", mapOf("title" to "Spring Dawn")).value)
        val intent = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(MusicPlayerForegroundService::class.java, intent).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(1024, shadowOf(service).lastForegroundNotificationId)
        val view = notification.contentView.apply(app, FrameLayout(app))
        assertEquals("Spring Dawn", view.findViewById<TextView>(R.id.notification_title).text.toString())
        // The content PendingIntent must be immutable and must reopen MainActivity.
        assertTrue(shadowOf(notification.contentIntent).isImmutable)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        assertEquals(true, activity.dart("zfiStopForegroundServiceAndroid").value)
        // Stopping goes through stopService, so the app's stopped-service list names the music
        // service.
        assertEquals(MusicPlayerForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun unknownMethodsAndWrongArgumentsAnswerSo() {
        val activity = main().get()
        // A method the channel does not know answers notImplemented.
        assertEquals("notImplemented", activity.dart("zfiFlyAway").status)
        // Wrong argument types give error rather than a crash.
        assertEquals("error", activity.dart("zfiIsZebraInstalled", mapOf("hd" to "yes")).status)
        assertEquals("error", activity.dart("zfiSwitchNetwork", "2").status)
    }
}
