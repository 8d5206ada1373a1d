/*
 * Runs Carp end to end against a test server. A log sent before init only draws a warning, and a
 * second init is refused. The eight-day-old saved record is gone after init without being
 * uploaded. Logs go up as a header followed by entries. A batch sent while the server fails is
 * saved and sent again once the server recovers, behind a fresh header for the new user id.
 */
package com.bramenia.android.carp

import androidx.room.Room
import com.bramenia.android.carp.persist.CarpDatabase
import com.bramenia.android.carp.persist.CarpEntryRecord
import com.bramenia.android.carp.persist.CarpPersister
import com.bramenia.android.carp.proto.CarpProto
import com.bramenia.android.carp.utils.toCarpByteArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import standin.CARP_STREAM
import standin.StandInServer
import standin.carpRoutes
import unnamed.CarpLog
import unnamed.Clock
import unnamed.CommonState
import unnamed.Observable

@RunWith(RobolectricTestRunner::class)
class CarpTest {

    /**
     * A minimal CarpLog whose key and entry url are the same string. It stamps the entry with the
     * seq id and time that Carp passes in.
     */
    private class Event(private val url: String) : CarpLog {
        override fun key() = url

        override fun toEntry(seqId: Long, now: Long): CarpProto.Entry =
            CarpProto.Entry.newBuilder().setUrl(url).setSeqId(seqId).setTimestamp(now).build()
    }

    /** Room refuses the main thread, which runs the test. */
    private fun <T> onIo(block: () -> T) = runBlocking(Dispatchers.IO) { block() }

    /**
     * Reads Robolectric's captured log lines for the tag "Carp" to detect Carp's warnings.
     */
    private fun logged(message: String) = ShadowLog.getLogsForTag("Carp").any { it.msg == message }

    @Test
    fun logsGoUpBehindTheirHeaderAndAFailedBatchIsSavedAndSentAgain() = StandInServer().use { server ->
        val app = RuntimeEnvironment.getApplication()
        // records collects the decoded header and entry messages that the server receives, in
        // arrival order. The asserts below read it by type and by position.
        val records = server.carpRoutes()
        val base = server.baseUrl.trimEnd('/')
        app.getSharedPreferences("com.bramenia.android.carp.testCarpHosts", 0).edit()
            .putString("carpHosts", """["$base"]""").commit()
        val dao = Room.databaseBuilder(app, CarpDatabase::class.java, "carp_database_test")
            .allowMainThreadQueries().build().dao()
        // This is eight days back: 8 × 24 × 3600 × 1000 = 691,200,000 ms before now.
        val weekAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L
        dao.insert(listOf(CarpEntryRecord(byteArrayOf(1, 0), Event("/old").toEntry(9, 9).toCarpByteArray(), weekAgo)))

        // Logged before init: Carp warns, and this entry is never among the uploaded ones.
        Carp.log(Event("/event/early"))
        waitFor { logged("Carp is not initialized yet!") }

        // The state's extension map {k=v} must reappear in the uploaded header's extension map.
        val state = Observable(CommonState(7, "dev-1", 661, "15", "1.0", "Pixel", "Google", mapOf("k" to "v")))
        // A fixed clock makes every entry's timestamp 1234.
        val clock = object : Clock {
            override fun now() = 1234L
        }
        Carp.init(clock, app, false, state)
        // The second init must be refused with a warning rather than starting Carp again.
        Carp.init(clock, app, false, state)
        waitFor { logged("Carp had already initialized!") }
        waitFor { dao.peek(10).isEmpty() }
        Carp.log(Event("/event/a"))
        Carp.log(Event("/event/b"))

        val entries = { records.filterIsInstance<CarpProto.Entry>() }
        waitFor { entries().size == 2 }
        val header = records[0] as CarpProto.Header
        assertEquals(listOf("dev-1", "661", "Pixel", "v"),
            listOf(header.deviceId, "${header.hostProductId}", header.model, header.extensionMap["k"]))
        // Each log takes its seq id when its coroutine runs, so which of the two gets 1 is not fixed.
        assertEquals(setOf("/event/a", "/event/b"), entries().map { it.url }.toSet())
        assertEquals(setOf(1L, 2L), entries().map { it.seqId }.toSet())
        assertEquals(listOf(1234L, 1234L), entries().map { it.timestamp })
        val upload = server.receivedAt(CARP_STREAM).first()
        assertEquals("productId=661&udid=dev-1&sdkVersion=1.4.1", upload.query)
        assertEquals("gzip", upload.headers["content-encoding"])

        server.failWith = 500
        // The user id changes from 7 to 8. The end of the test checks that a new header carrying 8
        // precedes the resent entry.
        state.value = state.value!!.copy(8, "dev-1", 661, "15", "1.0", "Pixel", "Google", emptyMap())
        // The pause lets Carp take in the new state before /event/c is logged.
        Thread.sleep(300)
        Carp.log(Event("/event/c"))
        val persister = CarpPersister(app, false)
        // While the server fails, /event/c's batch must be stored as one pending record, and the
        // uploaded entry count stays at two.
        waitFor { onIo { persister.loadPending(10, 100000) }.second.size == 1 }
        assertEquals(2, entries().size)

        server.failWith = 0
        // The resend of the saved batch is allowed 30 seconds instead of the default 10.
        waitFor(30) { entries().size == 3 }
        assertEquals("/event/c", (records.last() as CarpProto.Entry).url)
        // The frame just before the resent entry is a fresh header carrying user id 8.
        assertEquals(8, (records[records.size - 2] as CarpProto.Header).userId)
        // Once the batch has been sent, its pending record is deleted, so loadPending finds no
        // data.
        waitFor { onIo { persister.loadPending(10, 100000) }.first == null }
    }
}
