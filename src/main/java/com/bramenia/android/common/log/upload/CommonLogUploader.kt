/*
 * Uploads a byte payload over HTTP while capping how many uploads run at once. upload moves to the
 * IO dispatcher and takes a semaphore permit, then uploadOnLimitRate gzips the bytes and posts
 * them through a ThrottleRequestBody. OkHttp's asynchronous callback is bridged into the suspended
 * coroutine. The HTTP status is mapped to an Uploader.Result, and any IOException becomes FAIL.
 */
package com.bramenia.android.common.log.upload

import com.bramenia.android.common.log.dispatch.Uploader
import com.bramenia.android.common.log.defaultConfig
import com.bramenia.android.common.log.utils.OkHttpClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import unnamed.LogCallbacks
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.Semaphore
import java.util.zip.GZIPOutputStream

class CommonLogUploader(private val serviceUrl: String,
                        private val bytesPerSecond: Long = defaultConfig.uploadRateLimit,
                        maxConcurrent: Int = defaultConfig.maxConcurrentUploads
) : Uploader {

    /**
     * Holds maxConcurrent permits; tryAcquire never waits, so with maxConcurrent = 2 a third
     * overlapping call returns FAIL at once instead of queueing.
     */
    private val uploadSemaphore = Semaphore(maxConcurrent)

    override suspend fun upload(data: ByteArray): Uploader.Result {
        return withContext(Dispatchers.IO) {
            if (!uploadSemaphore.tryAcquire()) {
                return@withContext Uploader.Result.FAIL
            }
            try {
                uploadOnLimitRate(data)
            } finally {
                uploadSemaphore.release()
            }
        }
    }

    /**
     * use closes the GZIP stream, which writes the gzip trailer, before the buffer is read;
     * reading baos inside the block would give truncated output.
     */
    fun gzip(bytes: ByteArray): ByteArray {
        val baos = ByteArrayOutputStream()
        GZIPOutputStream(baos).use { stream ->
            stream.write(bytes)
            stream.flush()
        }
        return baos.toByteArray()
    }

    /**
     * Only 200 counts as success and 400 as ERROR; every other code, including other 2xx codes, is
     * FAIL.
     */
    private fun resultForCode(code: Int): Uploader.Result {
        return when (code) {
            200 -> Uploader.Result.SUCCESS
            400 -> Uploader.Result.ERROR
            else -> Uploader.Result.FAIL
        }
    }

    /**
     * IOExceptions from compression or from onFailure, which are rethrown at the suspension point,
     * are caught and returned as FAIL; other exceptions, including cancellation, propagate.
     */
    suspend fun uploadOnLimitRate(bytes: ByteArray): Uploader.Result {
        return try {
            val gzipEntity = gzip(bytes)
            // Report payloads that are larger than the per-second rate limit
            if (gzipEntity.size.toLong() > bytesPerSecond) {
                LogCallbacks.current()?.onUploadSizeExceeded(gzipEntity.size.toLong())
            }
            val request = Request.Builder()
                    .url(serviceUrl)
                    .header("Content-Encoding", "gzip")
                    .header("User-Agent", "Clog/2.9.0")
                    .post(ThrottleRequestBody(gzipEntity, bytesPerSecond, 1000))
                    .build()
            suspendCancellableCoroutine { continuation ->
                val callback = ContinuationCallback(continuation, this, request)
                val call = OkHttpClientFactory.client.newCall(request)
                // Registered before enqueue so that cancelling the coroutine also cancels the
                // in-flight HTTP call.
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(callback)
            }
        } catch (e: IOException) {
            Uploader.Result.FAIL
        }
    }

    /**
     * Resumes the continuation from the OkHttp callback thread; the response is closed by use once
     * its status code is read.
     */
    private class ContinuationCallback(private val continuation: CancellableContinuation<Uploader.Result>, private val uploader: CommonLogUploader, request: Request) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            continuation.resume(uploader.resultForCode(response.use { it.code() }))
        }
    }
}
