/*
 * Keeps pending event bytes in a memory-mapped file so they survive restarts. The file holds
 * config.cacheSize data bytes, padded to a multiple of eight, then an eight-byte tail whose first
 * int stores the write position. append moves the buffer position and that stored int forward
 * together, while drain returns all written bytes and sets both back to zero. A file of any other
 * length is salvaged into cachedData and deleted first.
 */
package com.bramenia.android.frog.cache

import android.content.Context
import com.bramenia.android.frog.utils.FrogDebugLogger
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.BufferOverflowException
import java.nio.ByteBuffer
import java.nio.IntBuffer
import java.nio.channels.FileChannel
import unnamed.CacheConfig
import unnamed.DataCache

internal class MappedDataCacheImpl @Throws(IOException::class) constructor(
    context: Context,
    isProduction: Boolean,
    private val config: CacheConfig
) : DataCache {

    /**
     * Data salvaged from an incompatible old file; null if no such file existed or reading it
     * failed.
     */
    override var cachedData: ByteArray? = null

    private val mappedBuffer: ByteBuffer

    private val indexBuffer: IntBuffer

    private val indexSlot: Int

    private var storedPosition: Int
        get() = indexBuffer[indexSlot]
        set(value) {
            indexBuffer.put(indexSlot, value)
        }

    init {
        val file = CacheFiles.cacheFile(context, isProduction)
        var totalSize = CacheFiles.alignedSize(config.cacheSize)
        if (file.exists() && file.length() != totalSize.toLong()) {
            FrogDebugLogger.warning("Incompatible cache file exists, recycle data.")
            handleIncompatibleCacheFile(file)
        }
        // Mapping totalSize bytes grows a new file to that length, and the mapping outlives the
        // closed channel.
        mappedBuffer = RandomAccessFile(file, "rw").channel.use {
            it.map(FileChannel.MapMode.READ_WRITE, 0, totalSize.toLong())
        }
        indexBuffer = mappedBuffer.duplicate().asIntBuffer().apply {
            limit(totalSize / Int.SIZE_BYTES)
        }
        totalSize -= Int.SIZE_BYTES * 2
        // Example: cacheSize 100 gives totalSize 112, reduced to 104 here, so indexSlot is int 26,
        // which covers bytes 104 to 107.
        indexSlot = totalSize / Int.SIZE_BYTES
        if (storedPosition !in 0..config.cacheSize) {
            storedPosition = 0
        }
        mappedBuffer.position(storedPosition)
        mappedBuffer.limit(config.cacheSize)
    }

    override suspend fun drain(): ByteArray? {
        if (mappedBuffer.position() == 0) {
            return null
        }
        val bytes = ByteArray(mappedBuffer.position())
        mappedBuffer.flip()
        mappedBuffer.get(bytes)
        storedPosition = 0
        mappedBuffer.position(storedPosition)
        mappedBuffer.limit(config.cacheSize)
        return bytes
    }

    override suspend fun hasCapacity(size: Int): Boolean {
        val remaining = mappedBuffer.remaining()
        return remaining >= size
    }

    override suspend fun append(data: ByteArray): Boolean {
        try {
            // put throws without writing anything when data is larger than the remaining space, so
            // a failed append leaves the cache unchanged.
            mappedBuffer.put(data)
            storedPosition = mappedBuffer.position()
            return true
        } catch (ex: BufferOverflowException) {
            return false
        }
    }

    private fun handleIncompatibleCacheFile(file: File) {
        try {
            file.inputStream().channel.use {
                val sizeBuffer = ByteBuffer.allocate(Int.SIZE_BYTES * 2)
                // In the old layout the first int of the file's last eight bytes is the write
                // position, and it is used as the byte count of stored data.
                it.read(sizeBuffer, file.length() - Int.SIZE_BYTES * 2)
                val size = sizeBuffer.getInt(0)
                val byteArray = ByteArray(size)
                cachedData = byteArray
                it.read(ByteBuffer.wrap(byteArray), 0)
            }
        } catch (ex: Exception) {
            FrogDebugLogger.error("Read incompatible cache file failed!") {
                appendError(ex)
            }
            cachedData = null
        } finally {
            file.delete()
        }
    }

    /**
     *
     * -------------------------------------
     * |...   data store here     |position|
     * -------------------------------------
     */
    companion object CacheFiles {

        /**
         * Rounds up to a multiple of eight and adds eight bytes for the tail: 100 becomes 104,
         * plus 8, giving 112.
         */
        private fun alignedSize(size: Int): Int {
            val remainder = size % 8
            return size + (if (remainder == 0) 0 else 8 - remainder) + 8
        }

        private fun cacheFile(context: Context, isProduction: Boolean): File {
            return File(context.filesDir, if (isProduction) "frog.cache" else "frog-dev.cache")
        }
    }
}
