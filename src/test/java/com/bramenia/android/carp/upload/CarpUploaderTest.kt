/*
 * Checks how CarpUploader maps the test server's answers. A normal answer gives SUCCESS, and the
 * body arrives intact with gzip encoding. Status 400 gives ERROR, and 503 gives FAIL. After the
 * server is closed, an upload also gives FAIL.
 */
package com.bramenia.android.carp.upload

import com.bramenia.android.common.log.dispatch.Uploader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.StandInServer

class CarpUploaderTest {

    @Test
    fun postsGzippedAndMapsTheAnswer() = runBlocking {
        // 10,000 bytes that cycle through 0 to 6.
        val data = ByteArray(10000) { (it % 7).toByte() }
        val closed = StandInServer().use { server ->
            val uploader = CarpUploader(server.baseUrl + "stream")
            assertEquals(Uploader.Result.SUCCESS, uploader.upload(data))
            assertArrayEquals(data, server.receivedAt("/stream").single().body)
            assertEquals("gzip", server.received.single().headers["content-encoding"])
            server.failWith = 400
            assertEquals(Uploader.Result.ERROR, uploader.upload(data))
            server.failWith = 503
            assertEquals(Uploader.Result.FAIL, uploader.upload(data))
            uploader
        }
        // closed is the same uploader, used here after the server has shut down.
        assertEquals(Uploader.Result.FAIL, closed.upload(data))
    }
}
