/*
 * Sends clog calls over the zebra_clog channel of MainActivity's Flutter engine and checks what
 * reaches the log routes of a StandInServer. A clog with url and productId answers true and
 * arrives as a CommonLogProto entry. A clog without url is an error, and other methods are not
 * implemented. CommonLogClient is restarted against the server's host before the activity starts,
 * and tearDown stops it, closes the server and stops Koin.
 */
package com.zebra.flowinfinite.flowinfinite

import com.bramenia.android.common.log.CommonLogClient
import com.bramenia.android.common.log.CommonLogHost
import com.bramenia.android.common.log.proto.CommonLogProto
import com.bramenia.android.common.log.stop
import com.bramenia.android.common.log.testState
import com.bramenia.android.common.log.waitFor
import com.zebra.flowinfinite.ZebraApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import standin.clogRoutes
import unnamed.Observable

@RunWith(RobolectricTestRunner::class)
@Config(application = ZebraApplication::class)
class ClogPluginTest {
    private val server = StandInServer()

    @After
    fun tearDown() {
        // stop() ends the log client, so the next test's init starts from nothing.
        runBlocking { stop() }
        server.close()
        stopKoin()
    }

    @Test
    fun clogCallsOfThePageReachTheClogServerAndAMissingUrlIsAnError() {
        val host = server.baseUrl.trimEnd('/')
        val clog = server.clogRoutes(listOf(host))
        val context = RuntimeEnvironment.getApplication()
        // Stops any client that the application's start created, so the init below points at the
        // test host.
        runBlocking { stop() }
        CommonLogClient.init(context, false, Observable(testState), CommonLogHost(testHosts = listOf(host)))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = activity.flutter.flutterEngine.dartExecutor.binaryMessenger

        val args = mapOf("url" to "/poem/read", "productId" to 661, "appVersion" to "2.1.0",
            "extras" to mapOf("poem" to 42, "mode" to null), "category" to 3)
        // url becomes the event name and category the level. Each extras value is sent as a
        // string, with null as "null", and productId and appVersion are added as params.
        assertEquals("success: true", dart.callFromDart("zebra_clog", "clog", args).toString())
        assertEquals("error", dart.callFromDart("zebra_clog", "clog", mapOf("productId" to 1)).status)
        assertEquals("notImplemented", dart.callFromDart("zebra_clog", "flush", null).status)

        // waitFor polls until at least two frames have arrived. The entry checked is the one at
        // index 1.
        waitFor { clog.frames.size >= 2 }
        val entry = CommonLogProto.Entry.parseFrom(clog.frames[1].bytes)
        assertEquals("/poem/read" to 3, entry.eventName to entry.level)
        assertEquals(mapOf("poem" to "42", "mode" to "null", "productId" to "661", "appVersion" to "2.1.0"),
            entry.paramsList.associate { it.key to it.value })
    }
}
