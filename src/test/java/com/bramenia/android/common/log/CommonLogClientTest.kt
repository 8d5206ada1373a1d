/*
 * Runs CommonLogClient against a test server. A log goes up as a type-1 header frame followed by a
 * type-2 entry frame, sent gzip-encoded with the common query. An oversized log is reported
 * through LogCallbacks and not sent. A log marked sent is written to the offline file as JSON.
 * stop cancels the dispatcher, clears it and resets the running flag.
 */
package com.bramenia.android.common.log

import com.bramenia.android.common.log.offline.OfflineStorage
import com.bramenia.android.common.log.proto.CommonLogProto
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ClogStandIn
import standin.StandInServer
import standin.clogRoutes
import unnamed.CommonState
import unnamed.LogCallbacks
import unnamed.Observable

/**
 * This file's own polling helper takes milliseconds, defaults to 15 s, checks every 50 ms, and
 * fails through assertTrue.
 */
fun waitFor(millis: Long = 15_000, check: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!check()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(50)
    }
}

/**
 * Shared state whose "channel" extension is expected to be the header's only extension.
 */
val testState = CommonState(7, "device-1", 661, "15", "1.0", "Pixel", "Google", mapOf("channel" to "test"))

@RunWith(RobolectricTestRunner::class)
class CommonLogClientTest {
    // Each test gets a new server; tearDown closes it only after the client has stopped.
    private val server = StandInServer()
    private val host = server.baseUrl.trimEnd('/')

    @After
    fun tearDown() {
        // stop suspends, hence runBlocking. The callback is cleared so it does not carry over into
        // later tests.
        runBlocking { stop() }
        LogCallbacks.callback = null
        server.close()
    }

    @Test
    fun logsGoOnlineBehindAHeaderOrToTheOfflineFileUntilStopped() {
        val clog = server.clogRoutes(listOf(host))
        val context = RuntimeEnvironment.getApplication()
        val tooLarge = mutableListOf<String>()
        LogCallbacks.callback = object : LogCallbacks.Callback {
            override fun onEntryTooLarge(eventName: String) { tooLarge += eventName }
            override fun onCacheFull() {}
            override fun onUploadSizeExceeded(size: Long) {}
        }
        CommonLogClient.init(context, false, Observable(testState), CommonLogHost(testHosts = listOf(host)))

        CommonLogClient.log(CommonLog.Builder("/poem/open").setLevel(3).put("poem", "42").setProductId(661).build())
        // At 20,000 characters, this entry goes to onEntryTooLarge instead of the server, as the
        // asserts on tooLarge and the frame count show.
        CommonLogClient.log(CommonLog.Builder("/poem/huge").put("blob", "x".repeat(20_000)).build())
        // A log marked sent ends up in the offline file, not among the frames.
        CommonLogClient.log(CommonLog.Builder("/poem/offline").put("poem", "43").setSent(true).build())

        waitFor { clog.frames.size >= 2 }
        val header = CommonLogProto.Header.parseFrom(clog.frames[0].bytes)
        assertEquals(1, clog.frames[0].type)
        assertEquals("device-1", header.deviceId)
        assertEquals("test", header.extensionList.single().value)
        val entry = CommonLogProto.Entry.parseFrom(clog.frames[1].bytes)
        assertEquals(2, clog.frames[1].type)
        assertEquals("/poem/open", entry.eventName)
        assertEquals(3, entry.level)
        assertEquals("42", entry.paramsList.single { it.key == "poem" }.value)
        // Exactly two frames arrive: neither the huge log nor the offline log reached the stream.
        assertEquals(2, clog.frames.size)
        assertEquals(listOf("/poem/huge"), tooLarge)
        val upload = server.receivedAt(ClogStandIn.STREAM).first()
        assertEquals("gzip", upload.headers["content-encoding"])
        // The query carries the state's product id and device id, with the device id under the key
        // YFD_U.
        assertEquals("productId=661&YFD_U=device-1&sdkVersion=2.9.0", upload.query)

        val offline = OfflineStorage.getLogFile(context)
        waitFor { offline.exists() && String(offline.readBytes()).contains("/poem/offline") }
        assertTrue(String(offline.readBytes()).contains("{\"eventName\":\"/poem/offline\",\"level\":1,\"params\":{\"poem\":\"43\""))

        // The dispatcher is captured before stop, because stop sets CommonLogClient.dispatcher to
        // null.
        val dispatcher = CommonLogClient.dispatcher!!
        runBlocking { stop() }
        assertFalse(dispatcher.isActive)
        assertNull(CommonLogClient.dispatcher)
        assertFalse(CommonLogClient.running.get())
    }
}
