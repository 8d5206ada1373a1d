/*
 * Bytes go to a sibling ".part" file that replaces the cached file only after the whole body is
 * read, and is deleted on any other exit. The volatile flag and call let cancel(), run from
 * another thread, stop a download whether or not its call exists yet.
 */
package com.vallenix.android.ytkresourcecache.downloader

import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.ResourceCache

/**
 * Downloads one URL at a time into its file in [cache], reporting the bytes as they arrive. A file is
 * written whole or not at all; an HTTP error is thrown as an IOException, a cancelled download as a
 * CancellationException.
 */
class ResourceDownloader(private val cache: ResourceCache, private val httpClient: OkHttpClient) {
    private var onBytesDownloaded: ((Long) -> Unit)? = null
    private var onProgress: ((Long, Long) -> Unit)? = null

    @Volatile
    private var call: Call? = null

    @Volatile
    private var cancelled = false

    fun setOnBytesDownloaded(listener: (Long) -> Unit) {
        onBytesDownloaded = listener
    }

    fun setOnProgressListener(listener: (loaded: Long, total: Long) -> Unit) {
        onProgress = listener
    }

    fun download(url: String) {
        val file = cache.getCachedFile(url)
        val part = File(file.path + ".part")
        val call = httpClient.newCall(Request.Builder().url(url).build())
        this.call = call
        try {
            // This catches a cancel() that ran before this call was stored, when it could not
            // reach the call.
            if (cancelled) call.cancel()
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
                val body = response.body()!!
                // This is -1 when the server sends no length, so onProgress then reports a total
                // of -1.
                val total = body.contentLength()
                var loaded = 0L
                file.parentFile?.mkdirs()
                part.outputStream().use { output ->
                    val input = body.byteStream()
                    val buffer = ByteArray(8192)
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        loaded += count
                        onBytesDownloaded?.invoke(count.toLong())
                        onProgress?.invoke(loaded, total)
                    }
                }
                // The rename happens only after the body is fully written, so readers of the
                // cached file never see a partial download.
                if (!part.renameTo(file)) throw IOException("cannot write $file")
            }
        } catch (e: IOException) {
            // Cancelling the call makes execute or read fail with an IOException, which is
            // reported as a cancellation instead.
            if (cancelled) throw CancellationException("download of $url cancelled")
            throw e
        } finally {
            // After a successful rename this has nothing to delete; otherwise it removes the
            // partial bytes.
            part.delete()
        }
    }

    fun cancel() {
        cancelled = true
        call?.cancel()
    }
}
