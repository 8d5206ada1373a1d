/*
 * Exercises the recording and recognition pipeline under Robolectric, with a fake microphone from
 * ShadowAudioRecord's source provider and a fake AAC codec registered with ShadowMediaCodec.
 * RecognizeAudioManager is checked for handing PCM on only after recognition starts and for
 * writing one AAC frame per read it hands on, appending to the file only when asked. AudioRecorder
 * and AudioRecognizerHelper are checked for how they end on a read error or a quick stop.
 * ZfiAudioRecognizeManager is driven through a recitation whose results reach Dart on a method
 * channel, and the native AACAudioEncoder is called directly. Several tests find worker threads by
 * name in Thread.getAllStackTraces to tell whether those threads have ended.
 */
package com.zebra.flowinfinite.audiorecognize

import android.content.Intent
import android.media.MediaFormat
import android.os.Looper
import com.vallenix.android.zebraenglish.record.AACAudioEncoder
import com.vallenix.android.zebraenglish.record.websocket.data.BaseUpstreamMessage
import com.zebra.flowinfinite.ZebraApplication
import com.zebra.flowinfinite.audiorecognize.record.AudioRecognizerHelper
import com.zebra.flowinfinite.audiorecognize.record.AudioRecorder
import com.zebra.flowinfinite.audiorecognize.record.RecognizeAudioManager
import com.zebra.flowinfinite.audiorecognize.record.RecognizerType
import com.zebra.flowinfinite.audiorecognize.record.data.ChinesePoetryReciteDownstreamMessage
import com.zebra.flowinfinite.audiorecognize.zfirecord.ZfiRecordRecognizerConfig
import com.zebra.flowinfinite.flowinfinite.MainActivity
import com.zebra.flowinfinite.flowinfinite.flutter
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaCodec
import unnamed.AppContextHolder
import unnamed.Channel
import unnamed.Listener
import unnamed.PoetryReciteInternalRecognizer
import unnamed.PoetryReciteParams
import unnamed.SettingsManager

@RunWith(RobolectricTestRunner::class)
class AudioRecognizeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        // The device's AAC codec: each 2048-byte input comes out an eighth of its size.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(2048, 512) { input, output ->
            while (input.remaining() >= 8) {
                // Keeps the first byte of every 8 and skips the other 7, so a 2048-byte input
                // gives 256 bytes; a trailing group shorter than 8 is dropped.
                output.put(input.get())
                input.position(input.position() + 7)
            }
        })
    }

    /** Robolectric's microphone: a square wave of [level] (native byte order), [shortBy] bytes short a read. */
    private fun microphone(level: Int, shortBy: Int = 0) = ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
        override fun readInDirectBuffer(buffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean): Int {
            // The short sleep paces the reads, so the recorder loop does not spin.
            Thread.sleep(4)
            for (i in 0 until sizeInBytes / 2) {
                // Samples switch sign every 8: samples 0-7 are level and 8-15 are -level, so bytes
                // 16 and 17 hold the first negative sample. Each sample is written low byte first.
                val sample = if (i / 8 % 2 == 0) level else -level
                buffer.put(2 * i, sample.toByte())
                buffer.put(2 * i + 1, (sample shr 8).toByte())
            }
            // Reports a short read: with shortBy 2, a 2048-byte request returns 2046, the number
            // in the failure message asserted below.
            return sizeInBytes - shortBy
        }
    } }

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            // Pumps the main looper between checks, since some callbacks are posted there, and
            // gives up after 15 s.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The ADTS frames of [file], checking that their lengths add up to the whole file. */
    private fun adtsFrames(file: File): Int {
        val bytes = file.readBytes()
        var offset = 0
        var frames = 0
        while (offset < bytes.size) {
            // Each frame must start with the ADTS sync word and flags 0xFFF1.
            assertEquals(0xFFF1, (bytes[offset].toInt() and 0xFF shl 8) or (bytes[offset + 1].toInt() and 0xFF))
            val b = { i: Int -> bytes[offset + i].toInt() and 0xFF }
            // The 13-bit frame length, header included, spans the low 2 bits of byte 3, all of
            // byte 4 and the top 3 bits of byte 5. For example, a 263-byte frame stores 0, 32 and
            // 7 there, and 32 shl 3 or 7 = 263.
            offset += (b(3) and 3 shl 11) or (b(4) shl 3) or (b(5) shr 5)
            frames++
        }
        // A last frame cut short pushes offset past the file size and fails here.
        assertEquals(bytes.size, offset)
        return frames
    }

    /**
     * Each manager builds a fresh PoetryReciteInternalRecognizer when it needs one; onPcm gets
     * each read it hands on, with its byte count.
     */
    private fun newManager(onPcm: (ByteArray, Int) -> Unit = { _, _ -> }) =
        RecognizeAudioManager<PoetryReciteParams, ChinesePoetryReciteDownstreamMessage>(
            RecognizerType.ChinesePoetryRecite, { PoetryReciteInternalRecognizer() }, onPcm
        )

    @Test
    fun recordsPcmForTheRecognizerAndAacToTheAudioFileAppendingOnlyWhenAsked() {
        microphone(8000)
        val pcm = ByteArrayOutputStream()
        val manager = newManager { data, size -> synchronized(pcm) { pcm.write(data, 0, size) } }
        val pcmSize = { synchronized(pcm) { pcm.size() } }
        val file = SettingsManager.audioFileFor("poem")!!

        manager.startRecording("poem", "", false, false)
        Thread.sleep(200)
        assertEquals("nothing is handed on before recognition starts", 0, pcmSize())
        manager.startRecognize("rec", PoetryReciteParams(0), null)
        waitUntil { pcmSize() >= 10 * 2048 }
        manager.stop()
        val bytes = synchronized(pcm) { pcm.toByteArray() }
        // Sign extension of bytes[1] lets the negative sample come out as -8000.
        assertEquals(8000, (bytes[0].toInt() and 0xFF) or (bytes[1].toInt() shl 8))
        assertEquals(-8000, (bytes[16].toInt() and 0xFF) or (bytes[17].toInt() shl 8))
        // one AAC frame for each 2048-byte read handed on
        assertEquals(pcmSize() / 2048, adtsFrames(file))

        // The third argument is true only here, and afterwards the frame count covers every read
        // handed on so far, so the file grew instead of restarting.
        manager.startRecording("poem", "", true, false)
        manager.startRecognize("rec", PoetryReciteParams(0), null)
        val before = pcmSize()
        waitUntil { pcmSize() >= before + 10 * 2048 }
        manager.stop()
        assertEquals(pcmSize() / 2048, adtsFrames(file))

        val again = pcmSize() // taken before the start, whose first reads may come at once
        manager.startRecording("poem", "", false, false)
        manager.startRecognize("rec", PoetryReciteParams(0), null)
        waitUntil { pcmSize() > again }
        manager.stop()
        // With the flag false again, the file holds only this run's frames.
        assertEquals((pcmSize() - again) / 2048, adtsFrames(file))
    }

    @Test
    fun aFailedReadReachesTheListenerAndEndsTheRecording() {
        microphone(8000, shortBy = 2)
        val events = mutableListOf<String>()
        val manager = newManager()
        manager.listener = object : Listener<ChinesePoetryReciteDownstreamMessage> {
            override fun onFailure(audioKey: String?, recKey: String?, file: File?, errorType: Int, errorCode: Int, msg: String?) {
                events += "failure $audioKey $errorType $errorCode $msg"
            }

            override fun onRecordStopped(audioKey: String?, file: File?) {
                events += "stopped $audioKey"
            }
        }
        manager.startRecording("broken", "", false, false)
        // The listener gets the failure and then the stop for the recording's key, in that order.
        waitUntil { events.size == 2 }
        assertEquals(listOf("failure broken 1 99 recorder onFailure: AudioRecord read error: 2046", "stopped broken"), events)
    }

    /**
     * The recognizer's files go in filesDir. Results are polled until [until] holds, then the
     * recording is paused and stopped, and the main looper is idled so that posted sends reach the
     * messenger before the final read.
     */
    private fun recite(level: Int, messenger: BinaryMessenger, until: (List<String>) -> Boolean) = runBlocking {
        microphone(level)
        val dir = app.filesDir.path
        ZfiAudioRecognizeManager.initAudioRecognizer(ZfiRecordRecognizerConfig("$dir/poetry.res", dir, false)).join()
        ZfiAudioRecognizeManager.startRecord(7, "床前明月光", "poem7", false, PoetryReciteParams(1))
        waitUntil { until(results(messenger)) }
        ZfiAudioRecognizeManager.pauseRecord().join()
        ZfiAudioRecognizeManager.stopRecord().join()
        shadowOf(Looper.getMainLooper()).idle()
        results(messenger)
    }

    /**
     * The recorder runs on a thread named "ZbAudioRecorder", so its absence shows that the
     * microphone has stopped.
     */
    private fun recorderRunning() = Thread.getAllStackTraces().keys.any { it.name == "ZbAudioRecorder" }

    @Test
    fun aStopRightAfterTheStartStopsTheMicrophone() = runBlocking {
        microphone(8000)
        // a first stop loads its code, so that the stop below follows the start at once
        ZfiAudioRecognizeManager.stopRecord().join()
        val dir = app.filesDir.path
        ZfiAudioRecognizeManager.initAudioRecognizer(ZfiRecordRecognizerConfig("$dir/poetry.res", dir, false)).join()
        ZfiAudioRecognizeManager.startRecord(7, "床前明月光", "poem7", false, PoetryReciteParams(1))
        ZfiAudioRecognizeManager.stopRecord().join()
        // No recorder thread is left, even though the stop came right after the start.
        assertFalse(recorderRunning())
    }

    @Test
    fun anUpdateDuringARecitationStopsTheMicrophoneBeforeTheEngineGoes() = runBlocking {
        microphone(8000)
        val config = app.filesDir.path.let { ZfiRecordRecognizerConfig("$it/poetry.res", it, false) }
        ZfiAudioRecognizeManager.initAudioRecognizer(config).join()
        ZfiAudioRecognizeManager.startRecord(7, "床前明月光", "poem7", false, PoetryReciteParams(1))
        ZfiAudioRecognizeManager.initAudioRecognizer(config.copy(update = true)).join()
        // The update re-inits the engine while a recording runs, and by the time its join returns
        // the recorder thread has ended.
        assertFalse(recorderRunning())
        ZfiAudioRecognizeManager.stopRecord().join()
    }

    /**
     * Reads what reached Dart in onRecognizeResult calls on the poetry channel, returning each
     * call's "data" argument.
     */
    private fun results(messenger: BinaryMessenger) = messenger.sentToDart
        .filter { (channel, call) -> channel == "com.zebra.flowinfinite.classicalpoetry" && call.method == "onRecognizeResult" }
        .map { (_, call) -> call.argument<String>("data")!! }

    @Test
    @Config(application = ZebraApplication::class)
    fun recitationSendsTheCoveredCharactersToThePage() {
        // Under ZebraApplication, MainActivity sets up the Flutter engine whose messenger the
        // results pass through.
        val page = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val messenger = page.get().flutter.flutterEngine.dartExecutor.binaryMessenger
        val sent = try {
            // Waits until the last result covers characters 1 to 4. The finally tears down the
            // page and Koin even on a timeout.
            recite(8000, messenger) { it.lastOrNull() == """{"result":[1,2,3,4]}""" }
        } finally {
            page.pause().stop().destroy()
            stopKoin()
        }
        // Every result sent starts from character 1.
        assertTrue(sent.all { it.startsWith("""{"result":[1""") })
        assertEquals("""{"result":[1,2,3,4]}""", sent.last())
    }

    @Test
    fun silenceCoversNoCharacter() {
        // Without a page, the channel is registered by hand on a bare engine's messenger.
        val messenger = FlutterEngine(app).dartExecutor.binaryMessenger
        Channel.setChineseReciteChannel(MethodChannel(messenger, "com.zebra.flowinfinite.classicalpoetry"))
        val start = System.currentTimeMillis()
        // At a level of 900 the wave counts as silence: after 800 ms no result has been sent.
        assertEquals(listOf<String>(), recite(900, messenger) { System.currentTimeMillis() - start > 800 })
    }

    @Test
    fun aReadThatTheStopEndsIsHandedOnWithItsOwnBytes() {
        val reads = AtomicInteger()
        // lateinit lets the source refer to recorder; the source only runs after start, by which
        // time recorder is assigned.
        lateinit var recorder: AudioRecorder
        ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
            override fun readInDirectBuffer(buffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean): Int {
                val read = reads.incrementAndGet()
                // the second read ends once stop has been called
                while (read == 2 && recorder.isRecording()) Thread.sleep(1)
                // Each read marks byte 0 with its own number, so the forwarded data shows which
                // read it came from.
                buffer.put(0, read.toByte())
                return sizeInBytes
            }
        } }
        val firstBytes = mutableListOf<Byte>()
        recorder = AudioRecorder { data, _ -> firstBytes += data[0] }
        recorder.setForwardEnabled(true)
        recorder.start()
        waitUntil { reads.get() == 2 }
        recorder.stop()
        // Both reads are forwarded, the second with its own marker 2, even though the stop ended
        // it.
        assertEquals(listOf<Byte>(1, 2), firstBytes)
    }

    @Test
    fun aStopRightAfterTheStartEndsTheSender() {
        val go = CountDownLatch(1)
        val stream = ShadowLog.stream
        // the sender is held at its first line until a stop that finds it sending
        ShadowLog.stream = object : PrintStream(OutputStream.nullOutputStream()) {
            override fun println(x: String?) {
                // The sender thread blocks here on logging "runSendAudio" until a log ending in
                // "sending: true" appears or the test releases it.
                if (x.orEmpty().endsWith("runSendAudio")) go.await()
                if (x.orEmpty().endsWith("sending: true")) go.countDown()
            }
        }
        try {
            val helper = AudioRecognizerHelper()
            helper.start(object : BaseUpstreamMessage() {}, RecognizerType.ChinesePoetryRecite)
            helper.stop()
            // Releases the sender in any case, so the test ends at the thread check instead of
            // hanging.
            go.countDown()
            // Passes once the helper's thread, named "ZBAudioRecognizerHelper", has ended.
            waitUntil { Thread.getAllStackTraces().keys.none { it.name == "ZBAudioRecognizerHelper" } }
        } finally {
            ShadowLog.stream = stream
        }
    }

    @Test
    fun theNativeEncoderTakesSampleRateChannelsBitRateAndProfile() {
        val encoder = AACAudioEncoder()
        // Passing 16 where the bit rate goes and 32000 as the profile is rejected, while bit rate
        // 32000 with profile 2 is accepted.
        assertFalse(encoder.init(16000, 1, 16, 32000))
        assertTrue(encoder.init(16000, 1, 32000, 2))
        // Direct buffers, sized as the encoder reports, are passed to encode.
        val input = ByteBuffer.allocateDirect(encoder.getInputBufferSize())
        val output = ByteBuffer.allocateDirect(encoder.getMaxOutputBufferSize())
        // Encodes a buffer of zeros.
        encoder.encode(input, output)
        assertEquals(0, output.position())
        // The output is left ready to read: position 0, with the limit at a 7-byte ADTS header
        // plus 256 bytes of payload.
        assertEquals(7 + 256, output.limit())
        // The header starts with the sync-word bytes, followed by a byte whose bits hold the
        // profile and the sample-rate index.
        assertEquals(listOf(0xFF, 0xF1, 0x60), (0..2).map { output.get(it).toInt() and 0xFF })
        encoder.release()
    }
}
