/*
 * Uploads a packet's raw bytes to a Frog service endpoint and turns the HTTP status into an upload
 * result. upload takes a permit from a semaphore sized by the config, builds a gzip-compressed
 * POST through createRequest, and turns OkHttp's asynchronous callback into a suspending call. A
 * packet without raw data, a semaphore with no free permit, or an IOException all yield FAIL. The
 * HTTP client and both URLs are built lazily on first use.
 */
package com.bramenia.android.frog.upload

import android.net.Uri
import com.bramenia.android.frog.Frog
import com.bramenia.android.frog.model.FrogPacket
import com.bramenia.android.frog.utils.FrogDebugLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import unnamed.CacheConfig
import unnamed.Clock
import unnamed.FrogUrls

/**
 * 负责压缩和上传 Frog 数据.
 */
internal class UploaderImpl(
    serviceUrl: String,
    private val compatible: Boolean,
    private val appId: String,
    private val appToken: String,
    private val clock: Clock,
    private val skipDescriptor: Boolean,
    private val config: CacheConfig
) : Uploader {
    /**
     * Both timeouts are read from the config in milliseconds when the client is first used.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(config.connectTimeout().toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(config.readTimeout().toLong(), TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * With a count of zero, every tryAcquire fails, so every upload returns FAIL.
     */
    private val concurrencyLimit = Semaphore(config.maxParallelRequests())

    /**
     * 基础请求的 URI.
     */
    private val requestUrl: URL by lazy {
        val request = Uri.parse(serviceUrl).buildUpon()
        // When compatible is set, the query parameter compatible=true is appended to the service
        // URL.
        if (compatible) {
            request.appendQueryParameter("compatible", true.toString())
        }
        URL(request.build().toString())
    }
    /**
     * 打点校验 URI.
     */
    private val fastTestRequestUrl: URL by lazy {
        val request = Uri.parse(FrogUrls.instance.fastTestUrl()).buildUpon()
        if (compatible) {
            request.appendQueryParameter("compatible", true.toString())
        }
        URL(request.build().toString())
    }

    override suspend fun upload(packet: FrogPacket): Uploader.Result = withContext(Dispatchers.IO) {
        packet.getRawData()?.let { data ->
            if (!concurrencyLimit.tryAcquire()) {
                FrogDebugLogger.warning("Upload failed! Reach to parallel request limit.") {
                    appendPacket(packet)
                }
                return@withContext Uploader.Result.FAIL
            }
            // The permit stays held until the coroutine resumes, fails or is cancelled, and the
            // finally block returns it in each case.
            try {
                val request = createRequest(data)
                suspendCancellableCoroutine<Uploader.Result> { continuation ->
                    val response = client.newCall(request)
                    // Cancelling the waiting coroutine also cancels the underlying OkHttp call.
                    continuation.invokeOnCancellation {
                        response.cancel()
                    }
                    response.enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            // This exception is rethrown from suspendCancellableCoroutine and
                            // reaches the IOException catch below.
                            continuation.resumeWithException(e)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            FrogDebugLogger.info("Upload result: ${response.code()}") {
                                appendPacket(packet)
                            }
                            // use closes the response body once the status code has been read.
                            continuation.resume(response.use { it.code() }.toResult())
                        }
                    })
                }
            } catch (e: IOException) {
                FrogDebugLogger.error("Upload request failed!") {
                    appendError(e)
                    appendPacket(packet)
                }
                Uploader.Result.FAIL
            } finally {
                concurrencyLimit.release()
            }
        } ?: Uploader.Result.FAIL
    }

    suspend fun compressData(data: ByteArray): ByteArray = withContext(Dispatchers.IO) {
        val outputStream = ByteArrayOutputStream()
        // Closing the gzip stream writes its trailer, so the bytes must be taken only after the
        // use block ends.
        GZIPOutputStream(outputStream).use { gzip ->
            gzip.write(data)
            gzip.flush()
        }
        outputStream.toByteArray()
    }

    suspend fun createRequest(rawData: ByteArray): Request {
        // The fast-test URL is chosen only when skipDescriptor is false and debug is on; for
        // example, with skipDescriptor true, requestUrl is used even in debug.
        val url = if (!skipDescriptor && Frog.debugEnabled) {
            fastTestRequestUrl
        } else {
            requestUrl
        }
        val compressedData = compressData(rawData)
        return Request.Builder()
            .url(url)
            .addHeader("Content-Encoding", "gzip")
            .addHeader("User-Agent", "Frog")
            .addHeader("X-App-Id", appId)
            .addHeader("Authorization", "Bearer $appToken")
            .addHeader("X-App-Send-Time", clock.now().toString())
            .post(
                RequestBody.create(
                    MediaType.parse(
                        buildString {
                            append("application/x-google-protobuf")
                            // The descriptor and message type are added to the media type only
                            // when descriptors are not skipped.
                            if (!skipDescriptor) {
                                append(";desc=\"https://data.example/frog/frog_v3.desc\";messageType=\"com.yuanli.frog.v3.protobuf.BatchFrog\";delimited=false")
                            }
                        }
                    ),
                    compressedData
                )
            )
            .build()
    }

    /**
     * Both 400 and 401 map to ERROR, while any other non-200 code, such as 503, maps to FAIL.
     */
    private fun Int.toResult(): Uploader.Result = when (this) {
        // 数据解析正常
        200 -> Uploader.Result.SUCCESS
        // 数据解析异常
        400 -> Uploader.Result.ERROR
        // 密钥校验出错
        401 -> Uploader.Result.ERROR
        // 其他错误
        else -> Uploader.Result.FAIL
    }
}
