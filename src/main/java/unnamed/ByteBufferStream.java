/*
 * Keeps log bytes in a fixed-size heap ByteBuffer: write appends whole arrays, drain copies out
 * everything written so far and resets the buffer, and isEmpty and hasSpace read the write
 * position.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ByteBufferStream implements LogStore {

    public final ByteBuffer buffer;

    public ByteBufferStream(int capacity) {
        ByteBuffer allocate = ByteBuffer.allocate(capacity);
        Intrinsics.checkNotNullExpressionValue(allocate, "ByteBuffer.allocate(capacity)");
        this.buffer = allocate;
    }

    @Override
    public boolean write(@NotNull byte[] src) {
        Intrinsics.checkNotNullParameter(src, "data");
        try {
            // A bulk put that doesn't fit throws before copying anything, so a failed write keeps
            // earlier bytes: with capacity 8 and 5 bytes held, writing 4 returns false and
            // position stays 5.
            this.buffer.put(src);
            return true;
        } catch (BufferOverflowException unused) {
            return false;
        }
    }

    @Override
    @Nullable
    public byte[] drain() {
        if (this.buffer.position() == 0) {
            return null;
        }
        byte[] bytes = new byte[this.buffer.position()];
        ((Buffer) this.buffer).flip();
        this.buffer.get(bytes);
        ((Buffer) this.buffer).clear();
        return bytes;
    }

    @Override
    public boolean isEmpty() {
        return this.buffer.position() == 0;
    }

    @Override
    public boolean hasSpace(int size) {
        // remaining is capacity minus position: capacity 8 with 5 held gives hasSpace(3) true and
        // hasSpace(4) false.
        return this.buffer.remaining() >= size;
    }
}
