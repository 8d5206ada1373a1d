/*
 * Tests the app's loggers end to end against a local server that receives CommonLogClient uploads.
 * Each log call becomes a record whose params are written to the client's offline file, which
 * offline() polls, and calls other than debug and offline logs also upload an Entry frame to the
 * server. Records carrying a forward tag also reach BaseLogger.logListener, which each test
 * instance collects into heard. BaseLogger.logListener and debugMode are global, so init sets the
 * listener per instance and tearDown stops the client, closes the server and resets both.
 */
package unnamed

import com.bramenia.android.common.log.CommonLogClient
import com.bramenia.android.common.log.CommonLogHost
import com.bramenia.android.common.log.offline.OfflineStorage
import com.bramenia.android.common.log.proto.CommonLogProto
import com.bramenia.android.common.log.stop
import com.bramenia.android.uni.logger.ExpLoggerForJavaInfoBlock
import com.bramenia.android.uni.logger.InfraLoggerForJavaOfflineBlock
import com.google.gson.JsonParser
import com.vallenix.android.zebraenglish.log.SlsClog
import com.vallenix.android.zebraenglish.util.ZebraAssert
import kotlinx.coroutines.runBlocking
import com.bramenia.android.uni.logger.CommonLoggerForJavaErrorBlock
import com.bramenia.android.uni.logger.UniLoggerForJavaBuilder
import com.bramenia.android.uni.logger.UniLoggerForJavaBuilderSetThrowable
import com.bramenia.android.uni.logger.UniLoggerForJavaBuilderSetForwardTag
import com.bramenia.android.uni.logger.UniLoggerForJavaBuilderPutString
import com.bramenia.android.uni.logger.UniLoggerForJavaBuilderPutBoolean
import com.bramenia.android.uni.logger.UniLoggerForJavaBuilderPutInt
import com.bramenia.android.uni.logger.UniLoggerForJavaBuilderPutLong
import com.bramenia.android.uni.logger.UniLoggerForJavaBuilderPutFloat
import com.bramenia.android.uni.logger.UniLoggerForJavaBuilderPutDouble
import com.bramenia.android.uni.logger.UniLoggerForJavaBuilderApplySteps
import com.bramenia.android.uni.logger.UniLoggerForJavaBuilderSetMessage
import com.bramenia.android.uni.logger.UniLoggerForJavaV2DelegateSetForwardTag
import com.bramenia.android.uni.logger.UniLoggerForJavaV2DelegateApplyStepsForInfo
import com.bramenia.android.uni.logger.UniLoggerForJavaV2DelegatePutInt
import com.bramenia.android.uni.logger.UniLoggerForJavaV2DelegateSetMessage
import com.bramenia.android.uni.logger.UniLoggerForJavaV2DelegateApplyStepsForOffline
import com.bramenia.android.uni.logger.WebAppLoggerForJavaAssertBlock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import standin.clogRoutes

@RunWith(RobolectricTestRunner::class)
class LoggersTest {
    /**
     * One listener call; extra carries the forward tag set with setTag.
     */
    private class Heard(val url: String, val params: Map<String, String>, val extra: String?)

    private val heard = mutableListOf<Heard>()
    private val server = StandInServer()
    /**
     * Routes for the log client at the server's base url; frames collects every uploaded frame.
     */
    private val clog = server.clogRoutes(listOf(server.baseUrl.trimEnd('/')))
    private val context = RuntimeEnvironment.getApplication()

    init {
        BaseLogger.logListener = LogListener { url, params, extra -> heard += Heard(url, params, extra) }
    }

    @After
    fun tearDown() {
        runBlocking { stop() }
        server.close()
        BaseLogger.logListener = null
        BaseLogger.debugMode = false
    }

    /**
     * Starts CommonLogClient with a fixed CommonState against the server; records still carry
     * productId 0 and an empty appVersion, as the expected params show.
     */
    private fun startClog() = CommonLogClient.init(context, false,
        Observable(CommonState(7, "device-1", 661, "15", "1.0", "Pixel", "Google", emptyMap())), CommonLogHost(listOf(server.baseUrl.trimEnd('/'))))

    /** The params of the offline copy of each record of [url] that reached the Clog client, waiting up to 10 s for [count]. */
    private fun offline(url: String, count: Int = 1): List<Map<String, String>> {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            val file = OfflineStorage.getLogFile(context)
            // Only lines starting with { are records; those whose eventName matches url are kept,
            // with their params flattened to strings.
            val records = if (!file.exists()) emptyList() else String(file.readBytes()).lines().filter { it.startsWith("{") }
                .map { JsonParser.parseString(it).asJsonObject }.filter { it["eventName"].asString == url }
                .map { record -> record["params"].asJsonObject.entrySet().associate { it.key to it.value.asString } }
            // A count of 0 returns at once, which the tests use to check that nothing was written
            // without waiting.
            if (records.size >= count || System.currentTimeMillis() > end) return records
            Thread.sleep(50)
        }
    }

    @Test
    fun appLoggersHandEachCallToTheClogClientAndTheListener() {
        startClog()
        // setTag sends this record to the listener too, and the block's return value becomes
        // _message.
        CommonLogger.info("/poem/info") { it.setTag("fw"); it.putString("k", "v"); "hello" }
        // The throwable ends up as _exception with its stack trace.
        ExpLogger.error("/poem/error") { it.setThrowable(IllegalStateException("boom")); "bad" }
        InfraLogger.debug("/poem/debug") { "dbg" }
        // A true condition logs nothing and never runs the block.
        WebLog.assertCondition(true, "/poem/held") { fail(); "" }
        WebLog.assertCondition(false, "/poem/assert") { "failed" }
        InfraLogger.logEvent("/poem/event") { putString("exception", "npe") }
        // devLog writes nothing while debugMode is off, even though it is tagged.
        CommonLogger.devLog("/poem/dev") { it.setTag("fw"); "dev only" }

        val base = mapOf("productId" to "0", "appVersion" to "")
        assertEquals(listOf(base + mapOf("_purpose" to "common", "_level" to "info", "_message" to "hello", "k" to "v")), offline("/poem/info"))
        val error = offline("/poem/error").single()
        assertEquals("error", error["_level"])
        assertTrue(error.getValue("_exception").startsWith("java.lang.IllegalStateException: boom"))
        // Debug records carry no _level.
        assertEquals(listOf(base + mapOf("_purpose" to "infra", "_message" to "dbg")), offline("/poem/debug"))
        assertEquals(listOf(base + mapOf("_purpose" to "webapp", "_level" to "assert", "_message" to "failed")), offline("/poem/assert"))
        assertEquals(listOf(base + mapOf("_purpose" to "infra", "_level" to "info", "exception" to "npe")), offline("/poem/event"))
        assertEquals(emptyList<Any>(), offline("/poem/held", 0) + offline("/poem/dev", 0))
        // Only the info call reached the listener: the error, debug, assert and event calls set no
        // tag, and devLog was dropped.
        assertEquals(listOf("/poem/info"), heard.map { it.url })
        assertEquals("fw", heard[0].extra)

        // The online copies: every call but debug's, which writes the offline copy alone.
        val end = System.currentTimeMillis() + 15_000
        var online = emptyList<String>()
        while (online.size < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            // Upload frames have type 2 and hold a CommonLogProto.Entry.
            online = clog.frames.filter { it.type == 2 }.map { CommonLogProto.Entry.parseFrom(it.bytes).eventName }
        }
        assertEquals(listOf("/poem/info", "/poem/error", "/poem/assert", "/poem/event"), online)
    }

    @Test
    fun softAssertionsAndNamedLoggersLogEvents() {
        startClog()
        ZebraAssert.check(true, "fine")
        // A failed check logs an assertingError record; with a null message the record has no msg
        // param.
        ZebraAssert.check(false, "broken")
        ZebraAssert.check(false, null)
        // Read before SlsClog.logger, which is then expected to be non-null.
        SlsClog.nowInstance
        SlsClog.logger!!.log("/sls/event", "k", "v")
        // Logs under the event name exception with the value as _message.
        LogManager.getLogger("switch").log("exception", "key : a")

        val (withMessage, without) = offline("assertingError", 2).partition { "msg" in it }.let { it.first.single() to it.second.single() }
        assertEquals("broken", withMessage["msg"])
        // The stack trace is frames joined by a newline plus at, holding 20 frames and starting at
        // the check method.
        val frames = withMessage.getValue("stackTrace").split("\n at ")
        assertTrue(frames.size == 20 && frames[0].startsWith("com.vallenix.android.zebraenglish.util.ZebraAssert.check"))
        // Both failures share the same top frame.
        assertEquals(frames[0], without.getValue("stackTrace").substringBefore("\n at "))
        // The record without a message gets the asserting class's simple name as _purpose.
        assertEquals("ZebraAssert", without["_purpose"])
        assertEquals(listOf("SLSLog", "v"), offline("/sls/event").single().let { listOf(it["_purpose"], it["k"]) })
        assertEquals("key : a", offline("exception").single()["_message"])
    }

    @Suppress("UNCHECKED_CAST")
    private fun block(steps: (LogBuilder) -> Nothing?) = steps as (LogBuilder) -> String

    @Test
    fun javaFacingBlocksRunTheCollectedStepsOnTheLogger() {
        val boom = IllegalStateException("boom")
        val steps = UniLoggerForJavaBuilder()
        // Each step records one builder call, and the apply-steps object replays them on the
        // LogBuilder.
        steps.callbacks += listOf(
            UniLoggerForJavaBuilderSetMessage("m"), UniLoggerForJavaBuilderSetThrowable(boom), UniLoggerForJavaBuilderSetForwardTag("fw"),
            UniLoggerForJavaBuilderPutString("s", "v"), UniLoggerForJavaBuilderPutBoolean("b", true), UniLoggerForJavaBuilderPutInt("i", 1),
            UniLoggerForJavaBuilderPutLong("l", 2L), UniLoggerForJavaBuilderPutFloat("f", 1.5f), UniLoggerForJavaBuilderPutDouble("d", 2.5),
        )
        // No startClog here: only the listener copy is checked.
        CommonLoggerForJavaErrorBlock("/java/error")(block(UniLoggerForJavaBuilderApplySteps(steps)))
        val v2 = UniLoggerForJavaBuilder()
        v2.callbacks += listOf(UniLoggerForJavaV2DelegateSetMessage("v2"), UniLoggerForJavaV2DelegateSetForwardTag("fw2"), UniLoggerForJavaV2DelegatePutInt("n", 3))
        ExpLoggerForJavaInfoBlock("/java/info")(block(UniLoggerForJavaV2DelegateApplyStepsForInfo(v2)))
        // The same v2 steps run again for a failing assert, which logs under webapp.
        WebAppLoggerForJavaAssertBlock(false, "/java/assert")(block(UniLoggerForJavaV2DelegateApplyStepsForInfo(v2)))

        assertEquals(listOf("/java/error", "/java/info", "/java/assert"), heard.map { it.url })
        val error = heard[0]
        assertEquals("fw", error.extra)
        // Typed puts are stored as strings: true, 1, 2, 1.5 and 2.5.
        assertEquals(mapOf("s" to "v", "b" to "true", "i" to "1", "l" to "2", "f" to "1.5", "d" to "2.5", "_purpose" to "common", "_message" to "m"),
            error.params - "_exception")
        assertTrue(error.params.getValue("_exception").startsWith("java.lang.IllegalStateException: boom"))
        assertEquals(mapOf("n" to "3", "_purpose" to "exp", "_message" to "v2"), heard[1].params)
        assertEquals("fw2", heard[1].extra)
        assertEquals("webapp", heard[2].params["_purpose"])
    }

    @Test
    fun aJavaOfflineLogGoesToTheDatedOfflineFileAndIsNotUploaded() {
        startClog()
        val steps = UniLoggerForJavaBuilder()
        steps.callbacks += listOf(UniLoggerForJavaV2DelegateSetMessage("kept"), UniLoggerForJavaV2DelegatePutInt("n", 3))
        // Offline block: the record goes to the offline file only.
        InfraLoggerForJavaOfflineBlock("/java/offline")(block(UniLoggerForJavaV2DelegateApplyStepsForOffline(steps)))
        InfraLogger.info("/java/after") { "uploaded" }

        assertEquals(listOf(mapOf("productId" to "0", "appVersion" to "", "_purpose" to "infra", "_message" to "kept", "n" to "3")),
            offline("/java/offline"))
        // The info log written after it is uploaded, so the offline one would have been uploaded by then too.
        val end = System.currentTimeMillis() + 30_000
        var online = emptyList<String>()
        while ("/java/after" !in online && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            online = clog.frames.filter { it.type == 2 }.map { CommonLogProto.Entry.parseFrom(it.bytes).eventName }
        }
        assertEquals(listOf("/java/after"), online)
    }

    @Test
    fun onlyTaggedLogsReachTheListenerAndDebugModeTurnsAssertsIntoErrors() {
        CommonLogger.info("/untagged") { "quiet" }
        // setTag(null) still counts as tagged, so the record reaches the listener with a null
        // extra, and setMessage wins over the returned string for _message.
        CommonLogger.info("/tagged") { it.setTag(null); it.setMessage("set"); "returned" }
        CommonLogger.devLog("/dev") { it.setTag("fw"); "not in release" }
        assertEquals(listOf("/tagged"), heard.map { it.url })
        assertEquals("set", heard[0].params["_message"])
        assertEquals(null, heard[0].extra)

        // Only the offline copy of a record carries the whole stack trace.
        val long = LogBuilder("/long", "p").apply { throwable = Exception("x".repeat(20_000)) }
        val exception = { sent: Boolean -> JsonParser.parseString(long.toCommonLog(sent).toJson()).asJsonObject["params"].asJsonObject["_exception"].asString }
        // toCommonLog(false) cuts the 20,000-character exception text to 12288 characters, while
        // toCommonLog(true) keeps it whole.
        assertEquals(12288, exception(false).length)
        assertTrue(exception(true).length > 20_000)

        // With debugMode on, devLog reaches the listener and a failed assertCondition throws
        // AssertionError.
        BaseLogger.debugMode = true
        CommonLogger.devLog("/dev") { it.setTag("fw"); "in debug" }
        assertEquals("in debug", heard.last().params["_message"])
        try {
            InfraLogger.assertCondition(false, "/assert") { it.putString("k", "v"); "failed" }
            fail()
        } catch (e: AssertionError) {
            // The error message is the log message followed by one key: value line per param.
            assertEquals("failed\nk: v\n", e.message)
        }
    }
}
