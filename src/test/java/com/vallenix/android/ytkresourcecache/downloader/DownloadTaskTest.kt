package com.vallenix.android.ytkresourcecache.downloader

import android.net.Uri
import android.os.Looper
import com.vallenix.android.ytkwebview.YTKWebView
import com.zebra.flowinfinite.webapp.h5WebAppCacheStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.h5Routes
import unnamed.AppContextHolder
import unnamed.StorageDirs
import okhttp3.OkHttpClient
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StandInServer()
    private var completed = false
    private var error: Throwable? = null
    private var progress = listOf<DownloadTask.Progress>()
    private var progressOnMain = true

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        // Empties the cache so no file is left from an earlier test.
        File(h5WebAppCacheStorage.getLoaderUrl()).deleteRecursively()
    }

    @After
    fun tearDown() = server.close()

    private fun url(name: String) = "${server.baseUrl}h5/$name"

    /**
     * Counts only download requests, as others may reach the server too.
     */
    private fun requests() = server.received.count { it.path.startsWith("/h5/") }

    private fun start(urls: List<String>, cacheEnabled: Boolean = true, client: OkHttpClient = DownloadTask.defaultOkHttpClient) = DownloadTask().also {
        completed = false
        it.httpClient = client
        it.cache = h5WebAppCacheStorage
        it.cacheEnabled = cacheEnabled
        it.onComplete = { completed = true }
        it.onError = { e -> error = e }
        it.onProgress = { list ->
            progressOnMain = progressOnMain && Looper.myLooper() == Looper.getMainLooper()
            progress = list.map { p -> p.copy() }
        }
        it.start(urls)
    }

    private fun idleUntil(done: () -> Boolean) {
        // Gives up after 10 s. Each pass idles the main looper, so posted callbacks run, and then
        // sleeps 5 ms.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun downloadsEachUrlIntoTheCacheOnceReportingProgressOnTheMainThread() {
        server.h5Routes()
        val names = listOf("a.js", "b.css", "c.html", "d.js", "e.js")
        names.forEach { server.held["/h5/$it"] = "content of $it" }
        val cachedE = h5WebAppCacheStorage.getCachedFile(url("e.js"))
        // Cache layout: cacheDir/h5WebApp/<server host>/<url path>.
        assertEquals(File(StorageDirs.cacheDir, "h5WebApp/${Uri.parse(server.baseUrl).host}/h5/e.js"), cachedE)
        cachedE.parentFile!!.mkdirs()
        // A file already cached for e.js, which a cache-enabled download must leave alone.
        cachedE.writeText("old")

        start(names.map(::url))
        idleUntil { completed }

        assertNull(error)
        assertTrue(progressOnMain)
        assertEquals(names.map(::url), progress.map { it.url })
        // Totals are the body lengths: "content of a.js" is 15 bytes, the longer names give 16 and
        // 17, and e.js counts the 3 bytes of the cached "old".
        assertEquals(listOf(15L, 16L, 17L, 15L, 3L), progress.map { it.total })
        assertEquals(progress.map { it.total }, progress.map { it.loaded })
        // Four requests for five urls: e.js comes from the cache.
        assertEquals(4, requests())
        assertEquals("old", cachedE.readText())
        // A loader over the same cache directory serves the downloaded page, with its mime type
        // taken from the file.
        val page = YTKWebView(app).initLoader(null, h5WebAppCacheStorage.getLoaderUrl()).interceptUrl(url("c.html"))!!
        assertEquals("content of c.html", page.data.reader().readText())
        assertEquals("text/html", page.mimeType)

        // With the cache off, e.js is fetched again and overwrites "old".
        start(listOf(url("e.js")), cacheEnabled = false)
        idleUntil { completed }
        assertEquals("content of e.js", cachedE.readText())
    }

    @Test
    fun aFailedDownloadIsReportedAsAnErrorAndNotCached() {
        server.h5Routes()
        server.held["/h5/a.js"] = "content of a.js"

        start(listOf(url("missing.js"), url("a.js")))
        // `completed` stays false here, so polling for the error is what ends the wait.
        idleUntil { error != null }

        assertTrue(error is IOException)
        assertFalse(completed)
        // The failed url leaves no file in the cache.
        assertFalse(h5WebAppCacheStorage.getCachedFile(url("missing.js")).exists())
    }

    @Test
    fun theDownloadThreadsEndWithTheTask() {
        server.h5Routes()
        server.held["/h5/a.js"] = "content of a.js"
        val threads = java.util.Collections.synchronizedSet(mutableSetOf<Thread>())
        // The interceptor records every thread that runs a request.
        start(listOf(url("a.js")), client = DownloadTask.defaultOkHttpClient.newBuilder()
            .addInterceptor { threads += Thread.currentThread(); it.proceed(it.request()) }.build())
        // Passes only once every recorded download thread has ended after completion.
        idleUntil { completed && threads.isNotEmpty() && threads.none { it.isAlive } }
    }

    @Test
    fun cancelStopsTheDownloads() {
        val gate = CountDownLatch(1)
        // The gate holds the server's answers until it is released, so cancel lands while
        // downloads are still in flight.
        server.h5Routes(gate)
        val urls = (1..10).map { url("$it.js") }
        urls.forEach { server.held[Uri.parse(it).path!!] = "content" }

        val task = start(urls)
        idleUntil { requests() > 0 }
        task.cancel()
        gate.countDown()
        // Releasing the gate lets the held requests finish. The wait ends on either outcome, so
        // the asserts below decide.
        idleUntil { completed || error != null }

        // Cancelling is not reported as an error.
        assertNull(error)
        // Of ten urls no more than four reach the server, so cancel stopped the rest.
        assertTrue(requests() <= 4)
        assertTrue(urls.none { h5WebAppCacheStorage.getCachedFile(it).exists() })
    }
}
