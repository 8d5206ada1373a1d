/*
 * Sends a byte payload to serviceUrl as a gzip-compressed, chunked HTTP POST, with the upload rate
 * capped by a Throttle. upload limits how many uploads run at once with a semaphore and fails
 * straight away when no permit is free. uploadOnLimitRate compresses the whole payload in memory,
 * opens the connection, streams the bytes in 4096-byte pieces through writeToWithLimitedRate, then
 * maps the response code to a Result. Any IOException during compression or transfer becomes FAIL.
 */
package com.bramenia.android.carp.upload

import com.bramenia.android.carp.config
import com.bramenia.android.common.log.dispatch.Uploader
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Semaphore
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Carp Uploader
 *
 * 1. use [bytesPerSecond] to limit upload rate
 * 2. gzip log.
 * */
internal class CarpUploader(
    private val serviceUrl: String,
    private val bytesPerSecond: Long = config.uploadBytesPerSecond,
    private val connectTimeout: Int = config.connectTimeout,
    private val readTimeout: Int = config.readTimeout,
    uploadThreadLimit: Int = config.uploadThreadLimit
) : Uploader {
    /**
     * Permits equal uploadThreadLimit and are shared by every upload call on this instance.
     */
    private val uploadSemaphore = Semaphore(uploadThreadLimit)
    override suspend fun upload(data: ByteArray): Uploader.Result = withContext(Dispatchers.IO) {
        // tryAcquire does not wait, so with a limit of 2 a third concurrent call returns FAIL at
        // once; release only runs after a permit was taken.
        if (!uploadSemaphore.tryAcquire()) return@withContext Uploader.Result.FAIL
        try {
            uploadOnLimitRate(data)
        } finally {
            uploadSemaphore.release()
        }
    }

    /**
     *  @return Result of uploading
     * */
    private suspend fun uploadOnLimitRate(data: ByteArray): Uploader.Result {
        val compressed = try {
            compressData(data)
        } catch (e: IOException) {
            // A compression failure returns before any connection is opened.
            return Uploader.Result.FAIL
        }
        return try {
            BufferedInputStream(ByteArrayInputStream(compressed)).use {
                val connection = createConnection()
                connection.connect()
                connection.outputStream.use { output ->
                    writeToWithLimitedRate(it, output)
                }
                // This return leaves uploadOnLimitRate directly, and the response code is read
                // only after the request body stream is closed.
                return toResult(connection.responseCode)
            }
        } catch (e: IOException) {
            Uploader.Result.FAIL
        }
    }

    /**
     * write data [input] to [output] and use **[bytesPerSecond]** as an upper bound of upload rage
     *
     * @param input [InputStream] to write to [HttpURLConnection.outputStream]
     * @param output outputStream
     * */
    private suspend fun writeToWithLimitedRate(
        input: InputStream,
        output: OutputStream
    ) {
        val buffer = ByteArray(4096)
        // Each upload gets its own Throttle, so with 2 permits the combined rate can reach twice
        // bytesPerSecond.
        val throttle = Throttle(bytesPerSecond, 1000L)
        throttle.reset()
        while (true) {
            val count = input.read(buffer)
            if (count <= 0) break
            output.write(buffer, 0, count)
            // Flushing when the limit is hit sends the buffered bytes before the throttle delays.
            throttle.delayIfReachLimit(count) {
                output.flush()
            }
        }
    }

    private suspend fun compressData(data: ByteArray): ByteArray = withContext(Dispatchers.IO) {
        ByteArrayOutputStream().run {
            GZIPOutputStream(this).use {
                it.write(data)
                it.flush()
            }
            toByteArray()
        }
    }

    private fun toResult(code: Int): Uploader.Result = when (code) {
        200 -> Uploader.Result.SUCCESS
        // Only 400 maps to ERROR; any other code, such as 201 or 500, maps to FAIL.
        400 -> Uploader.Result.ERROR
        else -> Uploader.Result.FAIL
    }

    private fun createConnection(): HttpURLConnection {
        val connection = URL(serviceUrl).openConnection() as HttpURLConnection
        // A chunk length of 0 selects the default chunk size, so the body length need not be known
        // beforehand.
        connection.setChunkedStreamingMode(0)
        connection.doOutput = true
        connection.requestMethod = "POST"
        connection.useCaches = false
        connection.connectTimeout = connectTimeout
        connection.readTimeout = readTimeout
        connection.setRequestProperty("Content-Type", "application/x-google-protobuf")
        connection.setRequestProperty("Content-Encoding", "gzip")
        return connection
    }
}
