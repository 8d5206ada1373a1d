package com.bramenia.android.frog

import android.app.ActivityManager
import android.content.ComponentName
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import android.os.Process
import com.bramenia.android.frog.cache.MappedDataCacheImpl
import com.bramenia.android.frog.dispatch.Dispatcher
import com.bramenia.android.frog.model.FrogData
import com.bramenia.android.frog.model.FrogPacket
import com.bramenia.android.frog.persistence.StorageImpl
import com.bramenia.android.frog.proto.FrogProto
import com.bramenia.android.frog.upload.UploaderImpl
import com.bramenia.android.frog.utils.FrogDebugLogger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.FROG_FAST_TEST
import standin.FROG_UPLOAD
import standin.StandInServer
import standin.frogRoutes
import standin.frogs
import unnamed.CacheConfig
import unnamed.Clock
import unnamed.DefaultLogger
import unnamed.FrogUrls
import unnamed.InMemoryDataCache
import unnamed.Logger
import unnamed.ProtoSerializer
import unnamed.SnowflakeIdGenerator

@RunWith(RobolectricTestRunner::class)
class FrogTest {
    companion object {
        /**
         * Created lazily on first use and shared by all tests in the class; it is never closed.
         */
        private val server by lazy { StandInServer().apply { frogRoutes() } }
        private val clock = object : Clock {
            override fun now() = System.currentTimeMillis()
        }
        /**
         * Guards against a second init, since Frog exists once per process.
         */
        private var started = false

        /** Frog is one per process: it starts once for the class, with one event logged before the start. */
        fun startFrog(): StandInServer {
            if (!started) {
                started = true
                FrogUrls.instance.testHost = server.baseUrl.trimEnd('/')
                // Logged before init, so it goes to the stash and is uploaded only after the
                // start.
                Frog.log(event("/stashed"))
                // The 600_000 ms upload interval keeps timed uploads out of the tests, so uploads
                // happen on flush. The `{ 42 }` lambda comes back as each frog's sequence,
                // asserted below.
                Frog.init(RuntimeEnvironment.getApplication(), clock, "app-661", "token", true, false, { 42 },
                    productId = "661", config = CacheConfig(uploadInterval = 600_000L))
                // Flushes queued before the start run before the stash is drained: flush until it is uploaded.
                await { Frog.flush(); server.frogs().any { it.url == "/stashed" } }
            }
            return server
        }

        /**
         * Event with product 661, version "1.0", event id 7 and one custom extend k=v, the values
         * the header assertions look for.
         */
        fun event(url: String) = FrogData(661, "1.0", url, 7L, mapOf("k" to "v"))

        /**
         * Polls up to 200 times at 50 ms, about 10 s in all, before failing.
         */
        fun await(done: () -> Boolean) {
            repeat(200) {
                if (done()) return
                Thread.sleep(50)
            }
            fail("timed out")
        }

        /**
         * Session keys of the latest uploaded frog with this url.
         */
        fun sessionsOf(url: String) = server.frogs().last { it.url == url }.sessionIdsList.map { it.key }
    }

    @Test
    fun logStampsFillsTheHeaderAndUploadsWithTheAppsCredentials() {
        startFrog()
        Frog.log(event("/home/enter"))
        Frog.flush()
        await { server.frogs().any { it.url == "/home/enter" } }

        val frog = server.frogs().last { it.url == "/home/enter" }
        assertEquals(661, frog.productId)
        assertEquals("1.0", frog.appVersion)
        assertEquals(7L, frog.eventId)
        assertEquals("k" to "v", frog.customExtendsList.single().let { it.key to it.value })
        assertEquals(FrogProto.PlatformType.ANDROID, frog.platformType)
        assertEquals(42, frog.sequence)
        // The server timestamp is later than that of the first frog the server received, so it is
        // not the client's value.
        assertTrue(frog.clientTimestamp > 0 && frog.serverTimestamp > server.frogs().first().serverTimestamp)
        val request = server.receivedAt(FROG_UPLOAD).last()
        // The app id and token passed to init come back as headers, the token with a "Bearer "
        // prefix.
        assertEquals("app-661", request.headers["x-app-id"])
        assertEquals("Bearer token", request.headers["authorization"])
        assertTrue(request.headers["content-type"]!!.contains("messageType=\"com.yuanli.frog.v3.protobuf.BatchFrog\""))
    }

    @Test
    fun debugModeSendsEachEventAtOnceToTheFastTestUrl() {
        startFrog()
        // Reset in finally, because the flag stays on the shared Frog for the other tests.
        Frog.debugEnabled = true
        try {
            Frog.log(event("/debug"))
            // No flush is called: in debug mode the event reaches the fast-test route by itself.
            await { server.frogs(FROG_FAST_TEST).any { it.url == "/debug" } }
        } finally {
            Frog.debugEnabled = false
        }
    }

    @Test
    fun sessionsGiveEventsTheirIdsAndFlushUploadsNow() {
        startFrog()
        Frog.beginSession("lesson")
        Frog.log(event("/lesson/start"))
        Frog.flush()
        await { server.frogs().any { it.url == "/lesson/start" } }
        Frog.endSession("lesson")
        Frog.log(event("/lesson/end"))
        Frog.flush()
        await { server.frogs().any { it.url == "/lesson/end" } }

        // Inside a session an event carries both the default "Frog" session and "lesson".
        assertTrue(sessionsOf("/lesson/start").containsAll(listOf("Frog", "lesson")))
        // After endSession, "Frog" remains but "lesson" is gone.
        assertEquals(listOf(true, false), sessionsOf("/lesson/end").let { listOf("Frog" in it, "lesson" in it) })
    }

    @Test
    fun anotherProcessLogsThroughFrogServiceInTheMainProcess() {
        startFrog()
        val app = RuntimeEnvironment.getApplication()
        // Lists the current pid under "<package>:remote", so code checking process names sees this
        // process as a secondary one.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(
            listOf(ActivityManager.RunningAppProcessInfo("${app.packageName}:remote", Process.myPid(), null)))
        // Binding the service gives the binder that the main process would hand out.
        val service = Robolectric.setupService(FrogService::class.java).onBind(null)
        // Seen from the other process: a plain binder, so calls go through IFrogClient's proxy as parcels.
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) =
                service.transact(code, data, reply, flags)
        }
        // Binding to FrogService now yields the wrapping binder, so FrogInner talks to the service
        // as a remote client.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FrogService::class.java), remote)

        val inner = FrogInner(app, clock, "app-661", "token", false, false, null, 661, null, null, DeviceInfo(app), CacheConfig()) {}
        // Idling the main looper delivers the bind callback, and the loop polls until the client
        // reports it is initialized.
        await { shadowOf(Looper.getMainLooper()).idle(); inner.isInitialized() }
        inner.beginSession("remote")
        inner.enqueue(event("/remote/event"))
        inner.requestFlush()

        await { server.frogs().any { it.url == "/remote/event" } }
        // The session begun on the remote side reaches the uploaded frog, so session calls travel
        // through the service too.
        assertTrue("remote" in sessionsOf("/remote/event"))
    }

    @Test
    fun failedUploadsAreStoredAndRetriedAndRejectedOnesDropped() {
        val app = RuntimeEnvironment.getApplication()
        // A server of its own, so setting `failWith` cannot disturb the shared Frog server; it is
        // closed in finally.
        val server = StandInServer().apply { frogRoutes() }
        // The 200 ms storage interval makes retries from storage quick, while timed cache uploads
        // stay out of the way.
        val config = CacheConfig(uploadInterval = 600_000L, storageInterval = 200L)
        val storage = StorageImpl(app, clock, true)
        val uploader = UploaderImpl(server.baseUrl.trimEnd('/') + FROG_UPLOAD, false, "app", "token", clock, true, config)
        val dispatcher = Dispatcher(InMemoryDataCache(config), uploader, storage, config)
        // Each stored entry is a BatchFrog, and the url of its first frog identifies the event.
        fun stored() = runBlocking { storage.peek(10, -1).first }?.getEntries().orEmpty()
            .map { FrogProto.BatchFrog.parseFrom(it).getFrogs(0).url }
        try {
            // A 400 answer rejects the upload.
            server.failWith = 400
            dispatcher.addData(event("/rejected").toProto())
            dispatcher.requestCacheUpload()
            await { server.frogs().any { it.url == "/rejected" } }
            // Waits one storage interval, so a stored /rejected would show up in the check below.
            Thread.sleep(200)
            server.failWith = 500
            dispatcher.addData(event("/failed").toProto())
            dispatcher.requestCacheUpload()
            await { stored().isNotEmpty() }
            // Only /failed is stored: the 500 failure is kept, the 400 rejection is not.
            assertEquals(listOf("/failed"), stored())

            // 0 stops the server from failing, so the next retry from storage succeeds and the
            // record is removed.
            server.failWith = 0
            await { stored().isEmpty() }
            // At least two copies arrive: the failed attempt and the successful retry.
            assertTrue(server.frogs().count { it.url == "/failed" } >= 2)
            // The rejected event reached the server once and was never retried.
            assertEquals(1, server.frogs().count { it.url == "/rejected" })
        } finally {
            dispatcher.stop()
            server.close()
        }
    }

    @Test
    fun mappedCacheKeepsItsDataAcrossRestartsAndSizeChanges() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val first = MappedDataCacheImpl(app, true, CacheConfig(cacheSize = 100))
        assertTrue(first.append(byteArrayOf(1, 2, 3)))
        // Together with the 3 bytes already held, 98 more do not fit in 100, so the append is
        // refused.
        assertFalse(first.append(ByteArray(98)))

        // A new instance with the same size reads back the bytes the first one held.
        val restarted = MappedDataCacheImpl(app, true, CacheConfig(cacheSize = 100))
        assertArrayEquals(byteArrayOf(1, 2, 3), restarted.drain())
        // After a drain nothing is left, so the next drain returns null.
        assertNull(restarted.drain())
        restarted.append(byteArrayOf(4))

        // Changing the cache size to 200 keeps the byte held from before.
        val resized = MappedDataCacheImpl(app, true, CacheConfig(cacheSize = 200))
        assertArrayEquals(byteArrayOf(4), resized.cachedData)
        assertNull(resized.drain())
    }

    @Test
    fun storedRecordsComeBackWholeAndOneOverThePageSizeAlone() = runBlocking {
        val storage = StorageImpl(RuntimeEnvironment.getApplication(), clock, false)
        // A 122-byte record, larger than the 100-byte page read below.
        val big = byteArrayOf(18, 120) + ByteArray(120)
        val small = byteArrayOf(10, 1, 5)
        // Both records go in with one put and come back below as separate entries.
        assertTrue(storage.put(FrogPacket(big + small)))
        // A record bigger than the page size is still returned, but alone.
        val (packet, token) = storage.peek(10, 100)
        assertEquals(listOf(big.toList()), packet!!.getEntries()!!.map { it.toList() })
        // Deleting by the peek token removes only what that peek returned.
        assertTrue(storage.deleteByPeekToken(token))
        assertEquals(listOf(small.toList()), storage.peek(10, 100).first!!.getEntries()!!.map { it.toList() })
    }

    @Test
    fun stashKeepsTheLatestTwentyUntilDrained() {
        val stash = FrogStash(20)
        // Every stash succeeds, even the 21st beyond the capacity of 20.
        repeat(21) { assertTrue(stash.stashData(event("/$it"))) }
        var drained = emptyList<String>()
        stash.drain { items -> drained = items.map { it.url } }
        // /0 was pushed out, so the latest twenty remain in order.
        assertEquals((1..20).map { "/$it" }, drained)
        // After a drain the stash accepts nothing more.
        assertFalse(stash.stashData(event("/late")))
    }

    @Test
    fun debugLoggerPrintsEventsAndPacketsThatPassItsFilters() {
        val lines = mutableListOf<String>()
        FrogDebugLogger.logger = object : Logger("test") {
            override fun info(message: String) {
                // Keeps only this test's lines.
                if (message.startsWith("test")) lines += message
            }
        }
        FrogDebugLogger.enabled = true
        try {
            // With no filters the event is printed in short form: url and seq_id.
            FrogDebugLogger.info("test 1") { appendData(event("/a")) }
            FrogDebugLogger.filters = listOf("/b")
            // The filter allows only /b, so nothing at all is printed for this /a event.
            FrogDebugLogger.info("test 2") { appendData(event("/a")) }
            // Verbose mode prints every field of an event.
            FrogDebugLogger.verbose = true
            val b = event("/b").apply { sessionIds = mapOf("s" to 1L) }
            val packet = FrogPacket(listOf(ProtoSerializer.serialize(event("/a").toProto()), ProtoSerializer.serialize(b.toProto())))
            // Of the packet's two events, only /b passes the filter and is printed in full.
            FrogDebugLogger.info("test 3") { appendPacket(packet) }
        } finally {
            // The logger's settings are global, so they are restored for the other tests.
            FrogDebugLogger.enabled = false
            FrogDebugLogger.verbose = false
            FrogDebugLogger.filters = null
            FrogDebugLogger.logger = DefaultLogger()
        }
        assertEquals(listOf("test 1\nurl: /a, seq_id: 0\n",
            "test 3\n{timestamp=0, seq_id=0, url=/b, event_id=7, session_id=[s=1], k=v}\n"), lines)
    }

    @Test
    fun snowflakeIdsKeepRisingWhenTheClockGoesBack() {
        var time = 1_000L
        val ids = SnowflakeIdGenerator(object : Clock {
            override fun now() = time
        }, 1, 1)
        val first = ids.next()
        // The clock goes back 100 ms between the two ids.
        time = 900L
        val second = ids.next()
        assertTrue(second > first)
        // The bits above the low 22 still hold 1000, the last time seen, and not 900, so ids keep
        // rising.
        assertEquals(1_000L, second shr 22)
    }
}
