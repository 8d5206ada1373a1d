/*
 * Wraps an audio encoder implemented in the native audioenc library, which is loaded once when the
 * class is initialized. Callers configure it with init, size buffers from the two size queries,
 * encode chunk by chunk, and end with release.
 */
package com.vallenix.android.zebraenglish.record;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import unnamed.AudioEncoder;

public class AACAudioEncoder implements AudioEncoder {

    static {
        System.loadLibrary("audioenc");
    }

    @Override
    public native boolean init(int inBitrate,
                               int inChannelCount,
                               int outBitrate,
                               int outProfile);

    @Override
    public native int getInputBufferSize();

    @Override
    public native int getMaxOutputBufferSize();

    /**
     * The native call gets the input's limit as its length and the output's capacity as its cap.
     * The returned byte count becomes the output's limit with position 0, so the caller reads
     * exactly the encoded bytes.
     */
    @Override
    public void encode(@NonNull ByteBuffer in, @NonNull ByteBuffer out) {
        ((Buffer)out).clear();
        int len = encodeBuffer(in, in.limit(),
                out, out.capacity());
        ((Buffer)out).position(0);
        ((Buffer)out).limit(len);
    }

    public native int encodeBuffer(ByteBuffer in, int inLen, ByteBuffer out, int maxOutLen);

    @Override
    public native void release();
}
