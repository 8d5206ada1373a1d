/*
 * Callers may set the mime type, then call configure(), which starts the codec; encode() can then
 * run repeatedly until release() stops it. Each encode() pushes PCM through the codec in pieces
 * the size of its input buffers and drains ready output after every step. Each encoded frame gets
 * an ADTS header built from the configured rate and channel count. Timestamps carry over between
 * calls and advance by the duration of PCM queued.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.zebra.flowinfinite.audiorecognize.record.IAudioRecorder
import java.nio.ByteBuffer

/**
 * AAC encoder on the platform's MediaCodec: PCM in, ADTS frames out (a 7-byte header before each AAC frame).
 */
class AacAudioEncoder {
    private var mimeType = MediaFormat.MIMETYPE_AUDIO_AAC

    private var codec: MediaCodec? = null

    private var sampleRate = IAudioRecorder.SampleRateConfig.RATE_16000

    private var channelCount = 1

    private var presentationTimeUs = 0L

    private val bufferInfo = MediaCodec.BufferInfo()

    fun setEncodeType(mimeType: String) {
        this.mimeType = mimeType
    }

    fun configure(sampleRate: IAudioRecorder.SampleRateConfig, bitRate: Int, channelCount: Int) {
        this.sampleRate = sampleRate
        this.channelCount = channelCount
        val format = MediaFormat.createAudioFormat(mimeType, sampleRate.value, channelCount).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        }
        codec = MediaCodec.createEncoderByType(mimeType).apply {
            configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            start()
        }
    }

    /**
     * Feeds [pcm] to the codec and puts the frames it has ready into [out]: position 0, limit the bytes
     * produced (0 when none is ready yet).
     */
    fun encode(pcm: ByteArray, out: ByteBuffer) {
        // Output from this call starts at 0, so [out] must hold every frame that one call can
        // drain.
        out.clear()
        var offset = 0
        val codec = checkNotNull(codec) { "encoder not configured" }
        while (offset < pcm.size) {
            // When no input buffer frees up within 10 ms, the loop drains output and tries again;
            // draining is what returns buffers to the codec.
            val index = codec.dequeueInputBuffer(TIMEOUT_US)
            if (index >= 0) {
                val input = codec.getInputBuffer(index)!!
                input.clear()
                val length = minOf(input.remaining(), pcm.size - offset)
                input.put(pcm, offset, length)
                codec.queueInputBuffer(index, 0, length, presentationTimeUs, 0)
                // This assumes 16-bit samples. For example, 2048 bytes of mono at 16000 Hz give
                // 1024 samples, and 1024 * 1,000,000 / 16000 adds 64,000 µs.
                presentationTimeUs += length / 2 / channelCount * 1_000_000L / sampleRate.value
                offset += length
            }
            drain(codec, out)
        }
        out.flip()
    }

    private fun drain(codec: MediaCodec, out: ByteBuffer) {
        while (true) {
            val index = codec.dequeueOutputBuffer(bufferInfo, 0)
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) return
            // Other negative results, such as format or buffer changes, carry no data, so the loop
            // asks again.
            if (index < 0) continue
            val frame = codec.getOutputBuffer(index)!!
            // Codec-config output is skipped because the ADTS header already carries the profile,
            // rate and channels.
            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && bufferInfo.size > 0) {
                frame.position(bufferInfo.offset).limit(bufferInfo.offset + bufferInfo.size)
                // The header's length field counts the header itself: a 371-byte frame is written
                // as 378.
                putAdtsHeader(out, bufferInfo.size + ADTS_HEADER_SIZE)
                out.put(frame)
            }
            codec.releaseOutputBuffer(index, false)
        }
    }

    private fun putAdtsHeader(out: ByteBuffer, frameLength: Int) {
        val profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC
        out.put(0xFF.toByte())
        out.put(0xF1.toByte())
        // This packs the 2-bit profile minus one (LC gives 1), the rate's 4-bit index and the top
        // bit of the 3-bit channel count; for mono, channelCount shr 2 is 0.
        out.put(((profile - 1 shl 6) or (sampleRate.freIndex shl 2) or (channelCount shr 2)).toByte())
        out.put(((channelCount and 3 shl 6) or (frameLength shr 11)).toByte())
        // For 378 bytes: 378 shr 11 is 0, the middle byte is 378 shr 3 = 0x2F, and the next byte
        // is (378 and 7) shl 5 = 0x40, or 0x1F = 0x5F.
        out.put((frameLength shr 3 and 0xFF).toByte())
        out.put(((frameLength and 7 shl 5) or 0x1F).toByte())
        out.put(0xFC.toByte())
    }

    fun release() {
        codec?.let {
            it.stop()
            it.release()
        }
        codec = null
    }

    private companion object {
        const val ADTS_HEADER_SIZE = 7
        const val TIMEOUT_US = 10_000L
    }
}
