package unnamed

import java.nio.ByteBuffer

/**
 * Encodes PCM buffers; [encode] leaves the output at position 0 with the encoded length as its limit.
 */
interface AudioEncoder {
    fun init(sampleRate: Int, channelCount: Int, bitRate: Int, profile: Int): Boolean

    fun getInputBufferSize(): Int

    fun getMaxOutputBufferSize(): Int

    fun encode(input: ByteBuffer, output: ByteBuffer)

    fun release()
}
