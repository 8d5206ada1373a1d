/*
 * Downloads a list of URLs into a resource cache with four parallel workers fed from one channel,
 * and reports per-URL progress on the main thread. start builds one Progress per URL. It then
 * launches, on the main dispatcher, a producer that sends each URL with its index and a coroutine
 * that runs four workers on a four-thread pool. Each worker takes indexed URLs until the channel
 * closes or running is cleared, then downloads the URL or reuses its cached file and marks that
 * entry complete. Cleanup through cancel and closing the pool runs in a finally block. onComplete
 * fires only after a normal finish, and onError only for failures that are not cancellation.
 */
package com.vallenix.android.ytkresourcecache.downloader

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.Timer
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import unnamed.ResourceCache

class DownloadTask {
    val downloadedBytes = AtomicLong()
    var timer: Timer? = null
    var running = false
    private val threadPool: ExecutorCoroutineDispatcher by lazy {
        Executors.newFixedThreadPool(4).asCoroutineDispatcher()
    }

    private lateinit var progressList: List<Progress>
    private lateinit var urls: List<String>
    private lateinit var channel: ReceiveChannel<IndexedValue<String>>
    private lateinit var handler: Handler

    // When set, URLs whose file is already cached are not downloaded again
    var cacheEnabled: Boolean = false
    lateinit var httpClient: OkHttpClient
    lateinit var cache: ResourceCache
    var onComplete: (() -> Unit)? = null
    var onError: ((Throwable) -> Unit)? = null
    var onProgress: ((List<Progress>) -> Unit)? = null

    /**
     * Downloads [urls] into the cache; progress, completion and errors are reported on the main thread.
     */
    fun start(urls: List<String>) {
        this.urls = urls
        progressList = urls.map(::Progress)
        handler = Handler(Looper.getMainLooper())
        val scope = CoroutineScope(Dispatchers.Main)
        // produce uses a rendezvous channel by default, so sendUrls suspends on each URL until
        // some worker receives it; the index travels with the URL so workers can find its
        // progressList entry.
        channel = scope.produce { sendUrls(this) }
        running = true
        scope.launch { runDownloadsSafely() }
    }

    /**
     * Cancelling the channel makes pending receive calls throw, which ends every worker loop; the
     * timer is cleared even when nothing is running.
     */
    fun cancel() {
        if (running) {
            running = false
            channel.cancel()
            downloaders.forEach { it.cancel() }
        }
        timer?.cancel()
        timer = null
    }

    fun notifyProgress() {
        onProgress?.invoke(progressList)
    }

    private val downloaders = mutableListOf<ResourceDownloader>()

    /**
     * coroutineScope returns only after all four workers finish; a failure in one cancels the
     * others and is rethrown to runDownloadsSafely.
     */
    suspend fun runDownloads() = coroutineScope {
        repeat(4) {
            ResourceDownloader(cache, httpClient).let { downloader ->
                downloaders.add(downloader)
                launch(threadPool) {
                    runDownload(downloader)
                }
            }
        }
    }

    suspend fun runDownload(downloader: ResourceDownloader) {
        // Index in progressList of the URL this downloader is working on
        var downloadIndex = 0
        downloader.setOnBytesDownloaded { downloadedBytes.addAndGet(it) }
        downloader.setOnProgressListener { loaded, total ->
            handler.post {
                val progress = progressList[downloadIndex]
                progress.loaded = loaded
                progress.total = total
                notifyProgress()
            }
        }

        while (running && !channel.isClosedForReceive) {
            val indexedUrl: IndexedValue<String>
            try {
                indexedUrl = channel.receive()
            } catch (e: Throwable) {
                // A closed or cancelled channel ends this worker without an error.
                return
            }
            downloadIndex = indexedUrl.index
            val url = indexedUrl.value
            Log.d("DownloadTask", "download $url")

            val file = cache.getCachedFile(url)
            // Downloads unless caching is on and a non-empty cached file exists; a zero-byte
            // cached file is fetched again.
            if (!cacheEnabled || file == null || !file.exists() || file.length() <= 0) {
                downloader.download(url)
            } else {
                withContext(Dispatchers.Main) {
                    progressList[downloadIndex].total = file.length()
                }
            }

            // Marks the entry finished by copying total into loaded; a cached 2048-byte file ends
            // with both at 2048.
            withContext(Dispatchers.Main) {
                progressList[downloadIndex].loaded = progressList[downloadIndex].total
                notifyProgress()
            }
        }
    }

    private suspend fun runDownloadsSafely() {
        try {
            runDownloads()
        } catch (e: Throwable) {
            Log.e("DownloadTask", "launchDownloaders", e)
            // Cancellations are logged but not passed to onError.
            if (e !is CancellationException) {
                onError?.invoke(e)
            }
            return
        } finally {
            cancel()
            threadPool.close()
        }
        onComplete?.invoke()
    }

    private suspend fun sendUrls(channel: SendChannel<IndexedValue<String>>) {
        for (indexedValue in urls.withIndex()) {
            channel.send(indexedValue)
        }
    }

    data class Progress(
        var url: String,
        var loaded: Long = 0,
        var total: Long = 0,
    )

    companion object {
        val defaultOkHttpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }
    }
}
