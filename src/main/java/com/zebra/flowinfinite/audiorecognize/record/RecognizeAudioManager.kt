/*
 * Coordinates one audio recorder and one recognizer. startRecording lazily builds the recorder
 * from recorderFactory, points it at a per-key file and starts it. startRecognize replaces any
 * recognizer, turns on forwarding and gives the recognizer audioBufferProvider, which pulls
 * buffers from the recorder. stopRecording turns off forwarding, stops both and notifies the
 * listener. Call startRecording before startRecognize so that audioKey is set and a recorder
 * exists to forward audio.
 */
package com.zebra.flowinfinite.audiorecognize.record

import android.os.Handler
import android.os.Looper
import java.io.File
import unnamed.AudioBuffer
import unnamed.AudioBufferProvider
import unnamed.Listener
import unnamed.Recognizer
import unnamed.RecognizeCallback
import unnamed.Recorder
import unnamed.SettingsManager

open class RecognizeAudioManager<T, S>(
    private val recognizerType: RecognizerType,
    private val recognizerFactory: () -> Recognizer<T, S>,
    private val onGotAudioBufferData: (ByteArray, Int)-> Unit

) : Recorder<T, S> {

    private var recorder: IAudioRecorder? = null
    private var recognizer: Recognizer<T, S>? = null
    private var audioKey: String? = null
    open var listener: Listener<S>? = null
    open var audioFile : File? = null
    /**
     * Null whenever no recognizer is active, for example after cancelRecognition.
     */
    open val resultKey : String? get() = recognizer?.resultKey()
    /**
     * Every recognizer started here gets this provider, and it always reads from whichever
     * recorder is current.
     */
    open val audioBufferProvider: AudioBufferProvider<S> = AudioBufferReader()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A helper class for post audio data to recognizer
     * one time call by recognizer for read data, so for every buffer data, just read once.
     *
     */
    open inner class AudioBufferReader() : AudioBufferProvider<S> {
        // Reused across reads and only grown, so after a 4096-byte read and then a 2048-byte read
        // the array stays 4096 long while the length is 2048.
        private var buffer : ByteArray? = null
        // The same AudioBuffer instance is returned on every read, so the caller must consume it
        // before reading again.
        private val result = AudioBuffer()
        override fun read(): AudioBuffer? {
            // Returns null when there is no recorder or the recorder has no buffer ready.
            val byteBuffer = recorder?.getAudioBuffer() ?: return null
            if ((buffer?.size ?: 0) < byteBuffer.limit()) {
                buffer = ByteArray(byteBuffer.limit())
            }
            // Copies limit() bytes starting at the buffer's current position.
            byteBuffer.get(buffer!!, 0, byteBuffer.limit())
            result.setData(buffer)
            result.setLength(byteBuffer.limit())
            // The buffer goes back to the recorder for reuse, which is why its bytes are copied
            // first.
            recorder?.enqueueBuffer(byteBuffer)
            return result
        }
    }

    internal open var recorderFactory: () -> IAudioRecorder = {
        AudioRecorder (onGotAudioBufferData)
    }

    override fun startRecording(audioKey: String, frogPage: String, append: Boolean, finalResult: Boolean) {
        prepareAudioKey(audioKey, frogPage)
        // The recorder is built once and reused across recordings, so the encoder type is applied
        // only at creation.
        if (recorder == null) {
            recorder = recorderFactory()
            recorder?.setEncoderType(encoderType)
        }
        recorder?.let {
            it.setOutputFile(audioFile)
            it.setAppendMode(append)
            // Recorder errors are reported as error type 1, code 99, with no file.
            it.setErrorCallback { e ->
                reportFailure(audioKey, resultKey, null, 1, 99, "recorder onFailure: " + e?.message)
                reportStatus(frogPage, "recodingFail")
            }
            it.start()
        }
    }

    // Encoder type for the recorder: 1 for the listed recognizers, 0 otherwise
    val encoderType: Int get() {
        return when (recognizerType) {
            RecognizerType.Speaking,
            RecognizerType.Chinese,
            RecognizerType.MusicSing,
            RecognizerType.ChinesePoetryRecite,
            RecognizerType.MagicTower,
            RecognizerType.VideoControl,
            RecognizerType.AITalk ->
                1
            else ->
                0
        }
    }


    open fun cancelRecognition() {
        this.recognizer?.cancel()
        this.recognizer = null
    }

    fun prepareAudioKey(key: String, frogPage: String) {
        this.audioKey = key
        // Replaces the output file on each call, so each key records to its own file.
        audioFile = SettingsManager.audioFileFor(key)
    }

    fun reportFailure(audioKey: String?, recognitionKey:String?, file: File?, errorType: Int, errorCode: Int, msg:String?) {
        // The listener callback and the stop run later on the main thread, while reportCode runs
        // at once on the calling thread.
        mainHandler.post {
            listener?.onFailure(audioKey, recognitionKey, file, errorType, errorCode, msg)
            stopRecording("postFailureAndStop")
        }
        reportCode(1, errorType, 0, "code:$errorCode;$msg")
    }

    open fun stopRecording(frogPage: String?) {
        // onRecordStopped fires only if the recorder was still recording, but the recognizer is
        // stopped in every case.
        if (recorder?.isRecording() == true) {
            recorder?.setForwardEnabled(false)
            recorder?.stop()
            listener?.onRecordStopped(audioKey, audioFile)
        }
        recognizer?.stop()
    }

    open fun startRecognize(audioKey: String?, param: T?, callback: RecognizeCallback?) {
        // The previous recognizer is cancelled and dropped before a new one is built, so only one
        // is ever active.
        cancelRecognition()
        recognizer = recognizerFactory()
        recorder?.setForwardEnabled(true)
        // The first key is the recording's key from prepareAudioKey, and the second is the key
        // passed to this method.
        recognizer?.start(this.audioKey, audioKey, param, recognizerType, this.audioBufferProvider, callback)
    }

    open fun stop() {
        stopRecording("stop")
    }

    // Status reporting is a no-op
    fun reportStatus(frogPage: String, status: String) {
    }

    // Code reporting is a no-op
    fun reportCode(type: Int, behavior: Int, detail: Int, msg: String?) {

    }
}
