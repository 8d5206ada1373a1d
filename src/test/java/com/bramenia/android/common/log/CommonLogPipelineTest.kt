package com.bramenia.android.common.log

import android.content.Context
import com.bramenia.android.common.log.dispatch.CommonLogDispatcher
import com.bramenia.android.common.log.dispatch.Uploader
import com.bramenia.android.common.log.offline.OfflineStorage
import com.bramenia.android.common.log.persist.CommonLogPersister
import com.bramenia.android.common.log.proto.CommonLogProto
import com.bramenia.android.common.log.upload.CommonLogUploader
import com.bramenia.android.common.log.utils.RequestCommonParams
import com.bramenia.android.common.log.utils.splitAsCommonLog
import com.bramenia.android.common.log.utils.toCommonLogByteArray
import java.io.File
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
import unnamed.ByteBufferStream
import unnamed.Observable
import unnamed.StateHeaders

@RunWith(RobolectricTestRunner::class)
class CommonLogPipelineTest {
    private val server = StandInServer()
    /**
     * Server base URL without its trailing slash, so paths such as `ClogStandIn.STREAM` and "/b"
     * can be appended directly.
     */
    private val host = server.baseUrl.trimEnd('/')
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = server.close()

    /**
     * Keeps only type-2 frames and parses each as an Entry to get its event name. Other frames,
     * such as the type-1 frame asserted to come first below, are skipped.
     */
    private fun entryNames(clog: ClogStandIn) =
        clog.frames.filter { it.type == 2 }.map { CommonLogProto.Entry.parseFrom(it.bytes).eventName }

    @Test
    fun failedUploadIsPersistedAndRetriedUntilSentWhileRejectedOneIsDropped() {
        val clog = server.clogRoutes(listOf(host))
        // A 500 answer makes the first upload fail, so the log must be kept by the persister.
        clog.streamAnswer = 500
        val persister = CommonLogPersister(context, false)
        val uploader = CommonLogUploader(host + ClogStandIn.STREAM)
        // The short upload interval (200 ms) and cleanup delay (300 ms) let a persisted log be
        // retried, or a rejected one be dropped, within the test's waits.
        val dispatcher = CommonLogDispatcher(
            ByteBufferStream(4096), uploader, persister, Observable(testState),
            uploadIntervalMillis = 200, cleanupDelayMillis = 300
        )
        // Reads up to 10 records within 10_000 bytes and returns their ids, so its size is the
        // number of stored records still waiting to be sent.
        val pending = { runBlocking { persister.peek(10, 10_000).second } }
        try {
            dispatcher.enqueueLog(CommonLog.Builder("/retry").build())
            // One pending record proves the failed upload was persisted rather than lost.
            waitFor { pending().size == 1 }
            clog.streamAnswer = 200
            // With 200 the stored record is resent, and after success it is removed, so both
            // conditions must hold together.
            waitFor { entryNames(clog) == listOf("/retry") && pending().isEmpty() }
            // The first frame the server received is of type 1, ahead of the entry frames.
            assertEquals(1, clog.frames.first().type)

            // A 400 answer is a rejection, handled differently from the 500 failure above.
            clog.streamAnswer = 400
            // Counting requests first lets the wait below tell that the rejected upload really
            // reached the server.
            val before = server.receivedAt(ClogStandIn.STREAM).size
            dispatcher.enqueueLog(CommonLog.Builder("/rejected").build())
            waitFor { server.receivedAt(ClogStandIn.STREAM).size > before }
            // 700 ms covers several 200 ms upload intervals and the 300 ms cleanup delay, so a
            // rejected log that was going to be stored would be visible by now.
            Thread.sleep(700)
            assertTrue(pending().isEmpty())
        } finally {
            // Shutting down in finally stops the dispatcher's background work even when an
            // assertion fails.
            dispatcher.shutdown()
        }
    }

    @Test
    fun hostComesFromTheCachedListOrTheDefaultsAndTheServerRefreshesTheCache() {
        // The server offers two hosts, and the refresh below is expected to cache this list.
        server.clogRoutes(listOf(host, "$host/b"))
        val prefs = context.getSharedPreferences("com.bramenia.android.common.log.testCommonLogHosts", Context.MODE_PRIVATE)
        // Port 1 on localhost accepts no connection, so this host is unreachable.
        val dead = "http://127.0.0.1:1"
        // "2.9.0" is the value that appears as `sdkVersion` in the expected URL.
        val params = RequestCommonParams(Observable(testState), "2.9.0")
        // A cached list without a configured host is ignored.
        prefs.edit().putString("commonLogHosts", "[\"$dead\"]").commit()
        // The URL is the host plus the stream path, with productId, YFD_U and sdkVersion taken
        // from testState and params. The cached `dead` host is not in `testHosts`, so `host` is
        // used.
        assertEquals(
            "$host/tutor-clog/android/log/v2/stream?productId=661&YFD_U=device-1&sdkVersion=2.9.0",
            CommonLogHost(testHosts = listOf(host)).getStreamUrl(context, false, params)
        )
        // `getStreamUrl` also refreshes the cache in the background, which ends up holding the
        // server's two hosts as a JSON array.
        waitFor { prefs.getString("commonLogHosts", null) == "[\"$host\",\"$host/b\"]" }
        // Although `testHosts` now lists `dead`, the refreshed cache supplies the host, so the
        // result is one of the server's two.
        assertTrue(CommonLogHost(testHosts = listOf(host, dead)).getHost(context, false, params) in listOf(host, "$host/b"))
    }

    @Test
    fun uploaderMapsAnswersToResultsAndFailsWhenBusyOrUnreachable() = runBlocking {
        val clog = server.clogRoutes(listOf(host))
        // A header built from testState serves as upload payload, since the uploader sends raw
        // bytes.
        val data = StateHeaders.toHeader(testState)
        val uploader = CommonLogUploader(host + ClogStandIn.STREAM)
        // The default answer maps to SUCCESS, and the server records exactly one frame.
        assertEquals(Uploader.Result.SUCCESS, uploader.upload(data))
        assertEquals(1, clog.frames.size)
        clog.streamAnswer = 400
        // A 400 maps to ERROR, the result the dispatcher drops instead of persisting.
        assertEquals(Uploader.Result.ERROR, uploader.upload(data))
        clog.streamAnswer = 503
        // A 503 maps to FAIL, as does a host that cannot be reached.
        assertEquals(Uploader.Result.FAIL, uploader.upload(data))
        assertEquals(Uploader.Result.FAIL, CommonLogUploader("http://127.0.0.1:1/stream").upload(data))
        // With `maxConcurrent = 0` the upload fails without sending, which is why only three
        // requests arrive below: the 200, the 400 and the 503.
        assertEquals(Uploader.Result.FAIL, CommonLogUploader(host + ClogStandIn.STREAM, maxConcurrent = 0).upload(data))
        assertEquals(3, server.receivedAt(ClogStandIn.STREAM).size)
    }

    @Test
    fun persisterReadsWholeEntriesBehindTheirHeaderWithinCountAndSize() = runBlocking {
        val persister = CommonLogPersister(context, true)
        // Builds one log entry's bytes, as they are laid out after a header.
        fun entry(name: String) = CommonLog.Builder(name).build().toProto().toCommonLogByteArray()
        val h1 = StateHeaders.toHeader(testState)
        val h2 = StateHeaders.toHeader(testState.copy(7, "device-2", 661, "15", "1.0", "Pixel", "Google", emptyMap()))
        val (e1, e2, e3) = listOf(entry("/1"), entry("/2"), entry("/3"))
        // One put holds two headers, each followed by its entries: h1 with e1 and e2, h2 with e3.
        assertTrue(persister.put(h1 + e1 + e2 + h2 + e3))

        val (all, allIds) = persister.peek(10, 10_000)
        // Splitting the read bytes yields type 1 for each header and 2 for each entry, in the
        // order written.
        assertEquals(listOf(1, 2, 2, 1, 2), all!!.splitAsCommonLog().map { it.first.typeCode }.toList())
        // Ids count entries only, so three entries give three ids while the headers add none.
        assertEquals(3, allIds.size)
        // A count limit of 2 stops the read after two entries.
        assertEquals(2, persister.peek(2, 10_000).second.size)
        // The second header fits, but not with its first entry: it is left for the next read.
        val (cut, cutIds) = persister.peek(10, h1.size + e1.size + e2.size + h2.size + 1)
        // The read ends at e2, so no header is returned without an entry behind it.
        assertTrue(cut!!.contentEquals(h1 + e1 + e2))
        // Removing the ids of that read deletes e1 and e2.
        assertTrue(persister.remove(cutIds))
        // The header h2 is served again together with its remaining entry e3.
        assertTrue(persister.peek(10, 10_000).first!!.contentEquals(h2 + e3))
        // A cutoff 1 ms in the future counts every record as outdated.
        assertTrue(persister.clearOutdatedData(System.currentTimeMillis() + 1))
        // With nothing stored, the bytes part of the read is null.
        assertNull(persister.peek(10, 10_000).first)
    }

    @Test
    fun offlineStorageAppendsJsonLinesWithinItsLimitsAndRemovesOldFiles() {
        val dir = File(context.filesDir, "offline-logs").apply { mkdirs() }
        // A dated log file of the storage's own naming, which the storage deletes after it is
        // created (awaited below).
        val old = File(dir, "offline-log-2000-01-01.log").apply { writeText("old") }
        // A file with another name in the same directory must survive that cleanup.
        val other = File(dir, "notes.log").apply { writeText("keep") }
        // 64-byte write buffer, at most 100 bytes per entry and 150 bytes per file.
        val storage = OfflineStorage(context, bufferSize = 64, maxEntrySize = 100, maxFileSize = 150)
        waitFor { !old.exists() }
        assertTrue(other.exists())

        fun add(name: String, value: String = "") =
            runBlocking { storage.add(CommonLog.Builder(name).put("v", value).setSent(true).build()).join() }
        add("/a")
        // A value of 100 characters pushes the entry past `maxEntrySize`, so this log is not
        // written.
        add("/too-large", "x".repeat(100))
        add("/b")
        add("/c")
        add("/d")
        val file = OfflineStorage.getLogFile(context)
        // The file is read as text, with trailing NUL bytes cut off before splitting it into
        // lines.
        val lines = String(file.readBytes()).trimEnd('\u0000').lines()
        // 192 is three times the 64-byte buffer size, so the file is longer than the JSON lines it
        // holds.
        assertEquals(192L, file.length())
        assertTrue(lines[0].startsWith("{\"eventName\":\"/a\""))
        assertTrue(lines[1].startsWith("{\"eventName\":\"/b\""))
        // The oversize entry is absent, and so is /d, the last add, made once the file is near its
        // 150-byte limit.
        assertFalse(lines.any { "/too-large" in it || "/d" in it })
    }
}
