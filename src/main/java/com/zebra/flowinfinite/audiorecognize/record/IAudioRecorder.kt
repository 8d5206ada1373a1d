/*
 * Declares the recorder contract that AudioRecorder fulfils: lifecycle, forwarding and file
 * settings, pull-style access to encoded buffers with a way to hand them back for reuse, and the
 * fixed sample-rate choices.
 */
package com.zebra.flowinfinite.audiorecognize.record

import java.io.File
import java.nio.ByteBuffer

interface IAudioRecorder {

    fun setErrorCallback(errorCallback: ((Exception) -> Unit)?);

    fun start()

    fun stop()

    fun enqueueBuffer(buffer: ByteBuffer)

    fun isRecording(): Boolean

    fun setForwardEnabled(enabled: Boolean)

    fun setAppendMode(append: Boolean)

    fun setOutputFile(file: File?)

    fun getAudioBuffer(): ByteBuffer?

    fun setEncoderType(encoderType: Int);

    object SingletonHolder

    /**
     * 录音采样率配置
     */

    enum class SampleRateConfig(val value: Int, val freIndex: Int) {
        RATE_16000(16000, 8),
        RATE_32000(32000, 5),
        RATE_48000(48000, 3)
    }
}
