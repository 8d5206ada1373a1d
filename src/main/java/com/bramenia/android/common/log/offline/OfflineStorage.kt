/*
 * Appends log records as UTF-8 JSON lines to a dated file under the app's files directory, writing
 * through a memory-mapped window of bufferSize bytes. add takes a mutex, so writes run one at a
 * time on the IO dispatcher. writeData fills the current window, and getMappedBuffer maps the next
 * window at the file's end once the current one is full. The first mapping reopens the file's tail
 * and resumes after the last non-zero byte. Any mapping failure sets disabled, and add then drops
 * every later record.
 */
package com.bramenia.android.common.log.offline

import android.content.Context
import com.bramenia.android.common.log.CommonLog
import com.bramenia.android.common.log.defaultConfig
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import unnamed.DayStartCalculator
import unnamed.Logger

internal class OfflineStorage(
    private val context: Context,
    private val bufferSize: Int = defaultConfig.bufferSize,
    private val maxEntrySize: Int = defaultConfig.maxEntrySize,
    private val maxFileSize: Int = defaultConfig.maxFileSize,
    offlineOutdatedThreshold: Long = defaultConfig.offlineOutdatedThreshold
) : CoroutineScope {

    /**
     * Backs coroutineContext, so the init cleanup and every add run on IO threads.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Runs concurrently with later adds and outside the mutex, removing files dated before the
     * computed cutoff.
     */
    init {
        launch {
            with(DayStartCalculator.instance) {
                deleteLogsBefore(Date(startOfDayOffset(-offlineOutdatedThreshold)))
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Guards currentFile, mappedBuffer and disabled across concurrent add coroutines.
     */
    private val mutex = Mutex()

    /**
     * Set only when mapping fails and never cleared, so storage stays off for this instance's
     * lifetime.
     */
    private var disabled = false

    /**
     * Resolved once on first use and reused afterwards.
     */
    private var currentFile: File? = null

    private var mappedBuffer: MappedByteBuffer? = null

    /**
     * Returns the Job so callers can join until the record is written or dropped.
     */
    fun add(commonLog: CommonLog): Job = launch {
        mutex.lock()

        try {
            if (disabled) {
                return@launch
            }

            // The trailing newline keeps records line-delimited and makes each one end in a
            // non-zero byte, which scanWritePosition relies on.
            val data = "${commonLog.toJson()}\n".toByteArray(Charsets.UTF_8)
            // The limit applies to encoded bytes, newline included.
            if (data.size > maxEntrySize) {
                Logger.INSTANCE.log("OfflineCommonLog: data size exceeds limit.")
                return@launch
            }

            try {
                writeData(data)
            } catch (e: MapFileException) {
                // Bytes already put into earlier windows stay in the file.
                disabled = true
                Logger.INSTANCE.log("OfflineCommonLog: ${e.message ?: "Create mapped buffer failed."}")
            }
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Names that don't parse as yyyy-MM-dd after the prefix are kept, and parse failures are
     * skipped rather than thrown.
     */
    fun deleteLogsBefore(dateBefore: Date) {
        val files = getLogDir(context).listFiles() ?: return

        files.mapNotNull {
            val dateString = it.nameWithoutExtension.removePrefix(LOG_FILE_PREFIX)
            val date = try {
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString)
            } catch (e: ParseException) {
                null
            }

            // before is strict, so a file dated exactly at the cutoff is kept.
            if (date?.before(dateBefore) == true) {
                it
            } else {
                null
            }
        }.forEach {
            it.delete()
        }
    }

    /**
     * Maps lazily; a full window is flushed and replaced, while a partly filled one is returned as
     * is.
     */
    @Throws(MapFileException::class)
    private fun getMappedBuffer(): MappedByteBuffer {
        var buffer = mappedBuffer
        if (buffer == null) {
            buffer = mapNewFile(getCurrentFile(), bufferSize)
            mappedBuffer = buffer
        } else if (!buffer.hasRemaining()) {
            buffer.force()
            // Offset 0 maps bufferSize bytes starting at the current file size, which extends the
            // file by bufferSize zero bytes.
            buffer = mapExistingFile(getCurrentFile(), bufferSize, 0)
            mappedBuffer = buffer
        }

        return buffer
    }

    /**
     * IO and security failures while creating the file surface as MapFileException, which disables
     * add.
     */
    @Throws(MapFileException::class)
    private fun getCurrentFile(): File {
        var file = currentFile
        if (file == null) {
            file = getLogFile(context)

            try {
                if (!file.exists()) {
                    file.createNewFile()
                }
            } catch (e: IOException) {
                throw MapFileException(e)
            } catch (e: SecurityException) {
                throw MapFileException(e)
            }

            currentFile = file
        }

        return file
    }

    /**
     * Maps from channel.size() - offset, growing the file if the region passes its end. The
     * channel is closed by use, but the returned mapping stays valid.
     */
    @Throws(MapFileException::class)
    private fun mapExistingFile(file: File, size: Int, offset: Int): MappedByteBuffer {
        try {
            if (file.freeSpace < defaultConfig.minFreeSpace) {
                throw MapFileException("Free space is too small.")
            }

            val channel = RandomAccessFile(file, "rw").channel

            return channel.use {
                // File size counts zero padding from mapped windows, not just written bytes.
                if (channel.size() >= maxFileSize) {
                    throw MapFileException("File size is too large.")
                }

                channel.map(FileChannel.MapMode.READ_WRITE, channel.size() - offset, size.toLong())
            }
        } catch (e: SecurityException) {
            throw MapFileException(e)
        } catch (e: IOException) {
            throw MapFileException(e)
        }
    }

    /**
     * Maps the last bufferSize bytes, or starts at 0 for a smaller file. For example, with a
     * 3000-byte file and bufferSize 1024, this maps 1976..3000; if the last non-zero byte is at
     * index 500, writing resumes at 501.
     */
    @Throws(MapFileException::class)
    private fun mapNewFile(file: File, size: Int): MappedByteBuffer {
        try {
            if (file.freeSpace < defaultConfig.minFreeSpace) {
                throw MapFileException("Free space is too small.")
            }

            val channel = RandomAccessFile(file, "rw").channel

            return channel.use {
                if (channel.size() >= maxFileSize) {
                    throw MapFileException("File size is too large.")
                }

                var buffer = channel.map(
                    FileChannel.MapMode.READ_WRITE,
                    max(channel.size() - size, 0L),
                    size.toLong()
                )

                val writePosition = scanWritePosition(buffer)
                // If no zero tail is found, the window is full, so a fresh one is mapped past the
                // end.
                if (writePosition >= size) {
                    buffer = channel.map(
                        FileChannel.MapMode.READ_WRITE,
                        channel.size(),
                        size.toLong()
                    )
                } else {
                    buffer.position(writePosition)
                }

                buffer
            }
        } catch (e: SecurityException) {
            throw MapFileException(e)
        } catch (e: IOException) {
            throw MapFileException(e)
        }
    }

    /**
     * Splits data across windows. For example, 300 bytes with 100 remaining puts 100 here and the
     * other 200 into the next mapped window.
     */
    @Throws(MapFileException::class)
    private fun writeData(data: ByteArray) {
        var position = 0
        while (position < data.size) {
            val buffer = getMappedBuffer()
            val length = min(data.size - position, buffer.remaining())
            buffer.put(data, position, length)
            position += length
        }
    }

    // The unwritten tail of a mapped region is zero-filled, so writing resumes after the last non-zero byte.
    private fun scanWritePosition(buffer: ByteBuffer): Int {
        // Scans backwards from the window's last index. For [a, b, 0, 0] with bufferSize 4, this
        // returns 2, and an all-zero window returns 0.
        var i = bufferSize - 1
        while (i >= 0 && buffer.get(i) == 0.toByte()) {
            i--
        }
        return i + 1
    }

    companion object {

        /**
         * Shared by file naming and by date parsing in deleteLogsBefore.
         */
        private const val LOG_FILE_PREFIX = "offline-log-"

        private fun getLogDir(context: Context): File {
            return File(context.filesDir, "offline-logs").also {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }
        }

        /**
         * Uses the same yyyy-MM-dd pattern that deleteLogsBefore parses back, defaulting to now.
         */
        fun getLogFile(context: Context, date: Date = Date()): File {
            val dateString = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
            return File(getLogDir(context), "$LOG_FILE_PREFIX$dateString.log")
        }
    }
}
