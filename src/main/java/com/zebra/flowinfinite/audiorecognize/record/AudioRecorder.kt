/*
 * Captures 16-bit mono PCM from the microphone on a background thread. While forwarding is
 * enabled, each raw chunk goes to the constructor callback, is encoded, is optionally written to a
 * file, and is queued for consumers. start() launches runRecord(), which builds the encoder,
 * AudioRecord and file channel, then reads fixed-size chunks until the atomic recording flag is
 * cleared, and releases everything in finally. Consumers pull encoded buffers through
 * getAudioBuffer() and can return them with enqueueBuffer() so obtainBuffer() reuses them.
 * setOutputFile, setAppendMode and setEncoderType are only read when runRecord begins, so they
 * must be called before start().
 */
package com.zebra.flowinfinite.audiorecognize.record

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaRecorder
import android.os.Build
import android.os.Process
import com.vallenix.android.zebraenglish.record.AACAudioEncoder
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.WritableByteChannel
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.AacAudioEncoder
import unnamed.AudioEncoder
import unnamed.DefaultAudioEncoder
import unnamed.Logger
import unnamed.SettingsManager

/**
 * onGotAudioBufferData runs on the recording thread and receives the same reused array on every
 * read, so a callback that keeps data must copy it before returning.
 */
class AudioRecorder(
    private val onGotAudioBufferData: (buffer: ByteArray, length: Int) -> Unit
) : IAudioRecorder {

    private var audioRecord: AudioRecord? = null

    /**
     * Only one of audioEncoder and aacEncoder is created per session: aacEncoder when
     * useSystemEncoder is true, audioEncoder otherwise.
     */
    private var audioEncoder: AudioEncoder? = null

    private var aacEncoder: AacAudioEncoder? = null

    // todo 采样率是否支持配置
    private val sampleRate: IAudioRecorder.SampleRateConfig =
        IAudioRecorder.SampleRateConfig.RATE_16000

    // todo 通道数是否支持配置
    private val channelCount: Int = 1

    // 采样深度，目前位16
    private val bitDepth: Int = 16

    // 码率
    private var bitRate: Int = 32 * 1000  // 32kbps

    private val channelConfig = AudioFormat.CHANNEL_IN_MONO

    private val audioFormat: Int = android.media.AudioFormat.ENCODING_PCM_16BIT

    /**
     * Shared between caller threads and the recording thread; start and stop flip it with
     * compareAndSet so repeated calls are no-ops, and the read loop exits when it becomes false.
     */
    private val isRecording = AtomicBoolean(false)

    /**
     * When false, chunks are still read and update the peak amplitude but are not passed to the
     * callback, encoded, queued or written.
     */
    private val forwardEnabled = AtomicBoolean(false)

    private var recordThread: Thread? = null

    // 用于录音缓存转发的缓存队列大小
    private val bufferQueueSize = 80

    // encode后的数据缓存，用于编码速度快于发送速度时保存数据，主动获取模式时也可认为是阻塞队列
    private val outputBuffers: ArrayBlockingQueue<ByteBuffer> =
        ArrayBlockingQueue<ByteBuffer>(bufferQueueSize)

    // 弱引用编码后的数据buffer的复用队列
    private val recycledBuffers: ArrayBlockingQueue<WeakReference<ByteBuffer>> =
        ArrayBlockingQueue<WeakReference<ByteBuffer>>(bufferQueueSize)

    /**
     * Written on the recording thread and only ever raised in updatePeakAmplitude, hence volatile;
     * it starts at 15000, so quieter audio never changes it.
     */
    @Volatile
    private var peakAmplitude = 15000

    private var outputFile: File? = null

    private var outputStream: FileOutputStream? = null

    private var outputChannel: WritableByteChannel? = null

    private var appendMode: Boolean = false

    /**
     * 编码器的最大输出buffer大小，不使用系统编码组件时用于创建编码输出buffer
     */
    private var maxOutputSize = 0

    /**
     * In createEncoder, 0 selects DefaultAudioEncoder and 1 selects AACAudioEncoder; any other
     * value yields null, which runRecord turns into an AudioRecordException.
     */
    private var encoderType = 0

    /**
     * 为true时编码后的buffer放回复用队列，而不放入输出队列
     */
    private var weakBufferMode = false

    private var errorCallback: ((Exception) -> Unit)? = null

    companion object {
        private const val TAG = "ZBAudioRecorder"

        /**
         * Lives in the companion object, so it is shared by every instance and the one-time
         * main-thread post in getAudioBuffer happens at most once across all recorders.
         */
        private var toastShown: Boolean = false
    }

    override fun setErrorCallback(errorCallback: ((Exception) -> Unit)?) {
        this.errorCallback = errorCallback
    }

    /**
     * Held weakly so the pool never keeps a buffer alive; offer silently drops the buffer when the
     * pool already holds 80.
     */
    override fun enqueueBuffer(buffer: ByteBuffer) {
        recycledBuffers.offer(WeakReference(buffer))
    }

    override fun isRecording(): Boolean {
        return isRecording.get()
    }

    override fun setForwardEnabled(enabled: Boolean) {
        forwardEnabled.set(enabled)
    }

    override fun setAppendMode(append: Boolean) {
        appendMode = append
    }

    override fun setOutputFile(file: File?) {
        outputFile = file
    }

    /**
     * Blocks the caller in 100 ms polls and returns null only once recording stops. After 10 empty
     * polls, about one second, it posts a single main-thread log if wake-up is enabled in
     * settings. It also warns on every tenth empty poll.
     */
    override fun getAudioBuffer(): ByteBuffer? {
        var blankBufferCount = 0

        while (isRecording()) {
            try {
                val buffer = outputBuffers.poll(100, TimeUnit.MILLISECONDS)
                if (buffer != null) {
                    return buffer
                }
                blankBufferCount++
                // 空等待达到10次后，在主线程处理一次（只处理一次）
                if (blankBufferCount >= 10 && !toastShown) {
                    if (SettingsManager.getConfig().isWakeupEnabled()) {
                        toastShown = true
                        runOnUiThread {
                            Logger.tag(TAG).debug("弹出关闭 Breeno 语音唤醒功能Toast")
                        }
                    }
                }
                // 每等待10次打印错误日志
                if (blankBufferCount % 10 == 0) {
                    Logger.tag(TAG).warn("录音Buffer为空")
                }
            } catch (e: InterruptedException) {
                // Interruption is only logged; the loop keeps polling while recording is still on.
                Logger.tag(TAG).exception(e)
            }
        }

        return null
    }
    override fun setEncoderType(type: Int) {
        encoderType = type
    }

    @SuppressLint("NewApi")
    override fun start() {
        Logger.tag(TAG).info("start()")

        // Only one recording thread can exist, because a second start() while running fails the
        // compareAndSet and returns.
        if (!isRecording.compareAndSet(false, true)) {
            Logger.tag(TAG).info("start()#recording#compareAndSet(true) failed")
            return
        }
        Logger.tag(TAG).info(
            "机型:" + Build.MODEL +
                    ", 是否使用系统编码组件:" + useSystemEncoder,
        )
        recordThread = thread(
            name = "ZbAudioRecorder",
            priority = Process.THREAD_PRIORITY_BACKGROUND
        ) {
            runRecord()
        }
    }

    override fun stop() {
        Logger.tag(TAG).info("stop()")

        // Clearing the flag first lets the read loop finish its current chunk and exit; join then
        // waits up to 4 seconds for runRecord's cleanup.
        if (!isRecording.compareAndSet(true, false)) {
            Logger.tag(TAG).info("stop()#recording#compareAndSet(false) failed")
            return
        }
        try {
            recordThread?.join(4000)
            recordThread = null
        } catch (e: InterruptedException) {
            Logger.tag(TAG).error(e, "stop with exception!")
        }

        // Drops encoded buffers that were never taken, so no data from this session reaches later
        // getAudioBuffer calls.
        outputBuffers.clear()
    }

    /**
     * Computes the RMS of little-endian 16-bit samples and keeps it if larger than the stored
     * peak. Example: a 2048-byte chunk holds 1024 samples; if each is 1000, the sum of squares
     * 1024000000 divided by 1024 and square-rooted gives 1000.
     */
    private fun updatePeakAmplitude(buffer: ByteArray, length: Int) {
        var amplitude = 0.0
        var index = 0
        while (index < length - 1) {
            if (!isRecording()) {
                break
            }
            val hi = buffer[index + 1].toInt().and(0xff)
            val lo = buffer[index].toInt().and(0xff)
            // toShort() sign-extends the combined value; for example low byte 0x18 and high byte
            // 0xFC give 0xFC18, which is -1000.
            val sample = (hi shl 8 or lo).toShort().toInt()
            amplitude += sample * sample
            index += 2
        }
        if (length > 0) {
            amplitude = Math.sqrt(amplitude / (length / 2))
        }
        if (peakAmplitude < amplitude) {
            peakAmplitude = amplitude.toInt()
        }
    }

    private fun openOutputFile(file: File) {
        // The append flag decides whether a session continues an existing file or truncates it.
        outputStream = FileOutputStream(file, isAppendMode())
        outputChannel = Channels.newChannel(outputStream)
    }

    private fun closeOutputFile() {
        if (outputStream != null) {
            outputStream?.close()
            outputStream = null
            outputChannel = null
        }
    }

    private fun writeToOutput(encodedBuf: ByteBuffer) {
        // Does nothing when no file was opened; the write advances the buffer position to its
        // limit, which is why callers rewind afterwards.
        outputChannel?.write(encodedBuf)
    }

    /**
     * Initialises the chosen encoder with the fixed sample rate, one channel, 32 kbps and the AAC
     * LC profile; returns null for an unknown type or a failed init.
     */
    private fun createEncoder(): AudioEncoder? {
        return when (getEncoderType()) {
            0 -> DefaultAudioEncoder()
            1 -> AACAudioEncoder()
            else -> null
        }?.also {
            val success =
                it.init(sampleRate.value, channelCount, bitRate, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            if (!success) return null
        }
    }

    private fun isAppendMode(): Boolean {
        return appendMode
    }

    private fun getEncoderType(): Int {
        return encoderType
    }

    private fun isWeakBufferMode(): Boolean {
        return weakBufferMode
    }

    /**
     * Takes the first pooled buffer that has not been garbage-collected and discards cleared
     * references; otherwise it allocates a direct buffer of 2048 bytes on the system-encoder path
     * or maxOutputSize on the other.
     */
    private fun obtainBuffer(): ByteBuffer? {
        while (!recycledBuffers.isEmpty()) {
            val weakRef = recycledBuffers.poll()
            val buffer = weakRef.get()
            if (buffer != null) {
                return buffer
            }
        }
        val size = if (useSystemEncoder) 2048 else maxOutputSize
        return ByteBuffer.allocateDirect(size)
    }

    private fun encodeBuffer(originBuffer: ByteBuffer): Boolean {
        // A full output queue drops this chunk, and the caller then leaves it out of
        // totalBytesRead.
        if (outputBuffers.size >= bufferQueueSize) {
            Logger.tag(TAG).warn("too many audio buffers in queue")
            return false
        }

        val outBuf = obtainBuffer() ?: run {
            Logger.tag(TAG).warn("get free buffer failed")
            return false
        }

        audioEncoder?.encode(originBuffer, outBuf)
        writeToOutput(outBuf)
        // Rewinding after the file write lets the consumer read the encoded bytes from position 0.
        outBuf.rewind()

        // 转发数据放置所有处理的后端
        if (isWeakBufferMode()) {
            // In weak buffer mode the encoded data goes straight back to the pool and no consumer
            // receives it.
            enqueueBuffer(outBuf)
        } else {
            outputBuffers.offer(outBuf)
        }
        return true
    }

    private fun encodeMediaBytes(buffer: ByteArray): Boolean {
        if (outputBuffers.size >= bufferQueueSize) {
            Logger.tag(TAG).warn("too many audio buffers in queue")
            return false
        }
        val outBuf = obtainBuffer() ?: run {
            Logger.tag(TAG).warn("get free buffer failed")
            return false
        }
        aacEncoder?.encode(buffer, outBuf)

        // An empty result means the encoder produced no output for this input; the chunk still
        // counts as handled, and the unused buffer is neither written nor pooled.
        if (outBuf.limit() == 0) {
            return true
        }
        writeToOutput(outBuf)
        outBuf.rewind()

        // 转发数据放置所有处理的后端
        if (isWeakBufferMode()) {
            enqueueBuffer(outBuf)
        } else {
            outputBuffers.offer(outBuf)
        }
        return true
    }

    /**
     * Counts PCM bytes only from chunks accepted for encoding, and is reset at the start of each
     * session.
     */
    private var totalBytesRead: Long = 0

    // 是否使用系统编码组件
    private var useSystemEncoder = true

    /**
     * Runs the whole session on the recording thread. In finally it releases the encoder and
     * recorder, closes the file and clears queued buffers, whether the loop ended normally or by
     * exception.
     */
    private fun runRecord() {
        val minBufferSize: Int
        var buffSize: Int
        try {
            try {
                // 尝试修改录音线程的优先级避免其他后台任务影响
                Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE)
            } catch (e: Throwable) {
                Logger.tag(TAG).error(e, "setThreadPriority with exception!")
            }

            if (useSystemEncoder) {
                aacEncoder = AacAudioEncoder()
                aacEncoder?.setEncodeType(MediaFormat.MIMETYPE_AUDIO_AAC)
                aacEncoder?.configure(sampleRate, bitRate, channelCount)
                Logger.tag(TAG).info(
                    "use MediaAACAudioEncoder, sampleRate:" + sampleRate.value +
                            ", bitRate:" + bitRate + ", c:" + channelCount
                )
            } else {
                val encoder = createEncoder()
                    ?: throw AudioRecordException("audio encoder initialize failed")
                audioEncoder = encoder
                Logger.tag(TAG).info("encoder:$encoder")
                maxOutputSize = encoder.getMaxOutputBufferSize()
            }
            // Chunk size in bytes: 2048 on the system path, which is 1024 mono 16-bit samples, or
            // 64 ms at 16 kHz.
            buffSize = if (!useSystemEncoder) {
                audioEncoder?.getInputBufferSize() ?: 0
            } else {
                2048
            }
            minBufferSize = AudioRecord.getMinBufferSize(
                sampleRate.value,
                channelConfig,
                audioFormat
            )
            // The recorder's internal buffer is at least the platform minimum, while each read
            // still asks for exactly buffSize.
            val recordBufferSize = Math.max(buffSize, minBufferSize)
            val audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate.value,
                channelConfig,
                audioFormat,
                recordBufferSize
            )
            this.audioRecord = audioRecord
            // Construction failure shows up in state rather than as an exception, so it is checked
            // here and turned into one that the catch block forwards.
            if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
                throw AudioRecordException("AudioRecord initialize failed, state is " + audioRecord.state)
            }
            audioRecord.startRecording()
            Logger.tag(TAG).info("record.startRecording()")
            if (audioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                throw AudioRecordException("AudioRecord recording status invalid: " + audioRecord.recordingState)
            }
            val byteBuffer = ByteBuffer.allocateDirect(buffSize)
            val rawBytes = ByteArray(buffSize)
            // The file is opened only after recording has started, so a setup failure creates no
            // file.
            outputFile?.let {
                openOutputFile(it)
                Logger.tag(TAG).info("openFile()")
            }

            totalBytesRead = 0

            if (useSystemEncoder) {
                while (isRecording()) {
                    byteBuffer.clear()
                    val bytesRead = audioRecord.read(byteBuffer, buffSize)
                    // A short or negative read ends the session through the exception path instead
                    // of processing partial data.
                    if (bytesRead != buffSize) {
                        throw AudioRecordException("AudioRecord read error: $bytesRead")
                    }
                    // Copies the chunk into the reused array, which both the callback and the
                    // encoder receive.
                    byteBuffer.get(rawBytes, 0, bytesRead)
                    if (forwardEnabled.get()) {
                        onGotAudioBufferData(rawBytes, bytesRead)
                        if (encodeMediaBytes(rawBytes)) {
                            totalBytesRead += bytesRead.toLong()
                        }
                    }
                    // Checked again because stop() may have run during the blocking read.
                    if (isRecording()) {
                        updatePeakAmplitude(rawBytes, bytesRead)
                    }
                }
            } else {
                while (isRecording()) {
                    byteBuffer.clear()
                    val bytesRead = audioRecord.read(byteBuffer, buffSize)
                    if (bytesRead != buffSize) {
                        throw AudioRecordException("AudioRecord read error: $bytesRead")
                    }

                    // Limiting the buffer makes the encoder take exactly this chunk; the rewind
                    // below lets the same bytes be copied out for the amplitude.
                    byteBuffer.limit(bytesRead)
                    if (forwardEnabled.get()) {
                        if (encodeBuffer(byteBuffer)) {
                            totalBytesRead += bytesRead.toLong()
                        }
                    }
                    byteBuffer.rewind()
                    if (isRecording()) {
                        byteBuffer.get(rawBytes, 0, bytesRead)
                    }
                    if (isRecording()) {
                        updatePeakAmplitude(rawBytes, bytesRead)
                    }
                }
            }
        }catch (e: Exception) {
            // Setup and read failures reach errorCallback on the recording thread; isRecording
            // stays true until stop() is called.
            Logger.tag(TAG).error(e, "runRecord with exception!")
            errorCallback?.invoke(e)
        } finally {
            // Only the encoder built for the active path is released.
            if(useSystemEncoder) {
                aacEncoder?.release()
            } else {
                audioEncoder?.release()
            }
            Logger.tag(TAG).info("encoder release()")
            if (audioRecord != null) {
                audioRecord?.release()
                audioRecord = null
                Logger.tag(TAG).info("record.release()")
            }
            // A close failure is also reported, and it does not stop the queue clear that follows.
            try {
                closeOutputFile()
            } catch (e: Exception) {
                errorCallback?.invoke(e)
            }
            outputBuffers.clear()
        }
    }

}

/**
 * Launches on the main dispatcher in GlobalScope, so the callback runs later and is not tied to
 * any lifecycle.
 */
fun runOnUiThread(callback: () -> Unit) {
    GlobalScope.launch(Dispatchers.Main) {
        callback()
    }
}
