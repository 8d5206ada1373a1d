/*
 * Encoder type 0 passes PCM through unchanged. Init always succeeds, and both buffer sizes are
 * 2048 bytes.
 */
package unnamed

import java.nio.ByteBuffer

/**
 * Encoder type 0: raw PCM, passed through as it is.
 */
class DefaultAudioEncoder : AudioEncoder {
    override fun init(sampleRate: Int, channelCount: Int, bitRate: Int, profile: Int): Boolean = true

    override fun getInputBufferSize(): Int = BUFFER_SIZE

    override fun getMaxOutputBufferSize(): Int = BUFFER_SIZE

    override fun encode(input: ByteBuffer, output: ByteBuffer) {
        // Takes all of the input's remaining bytes, then flips the output so the caller reads it
        // from position zero.
        output.clear()
        output.put(input)
        output.flip()
    }

    override fun release() {}

    private companion object {
        const val BUFFER_SIZE = 2048
    }
}
