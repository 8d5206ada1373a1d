/*
 * Serves an in-memory byte array as a MediaDataSource, copying requested ranges and returning -1
 * once the position is past the end.
 */
package unnamed

import android.media.MediaDataSource

class ByteArrayMediaDataSource(
    private val data: ByteArray
) : MediaDataSource() {
    @Synchronized
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, limit: Int): Int {
        if (position >= data.size) return -1

        var size = limit
        // This trims the read to the bytes that remain: with 10 bytes, position 8 and limit 5, it
        // copies 2.
        if (position + size > data.size) {
            size -= (position + size - data.size).toInt()
        }

        System.arraycopy(data, position.toInt(), buffer, offset, size)
        return size
    }

    @Synchronized
    override fun getSize(): Long = data.size.toLong()

    @Synchronized
    override fun close() {}
}
