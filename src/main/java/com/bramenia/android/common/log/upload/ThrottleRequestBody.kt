/*
 * Streams a byte array as an HTTP request body in chunks of up to 4096 bytes and reports each
 * chunk's length to a RateLimiter. A fresh limiter is created and started on every writeTo call,
 * so each write of the body is throttled on its own.
 */
package com.bramenia.android.common.log.upload

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import unnamed.RateLimiter

class ThrottleRequestBody(private val data: ByteArray,
                          private val bytesPerSecond: Long,
                          private val periodMillis: Long) : RequestBody() {

    override fun contentType(): MediaType? {
        // Declared for every body, whatever the bytes contain.
        return MediaType.parse("application/x-google-protobuf")
    }

    override fun writeTo(sink: BufferedSink) {
        BufferedInputStream(ByteArrayInputStream(data), 1024 * 8).use { source ->
            val bytesToWrite = 4096
            val buf = ByteArray(bytesToWrite)
            val throttle = RateLimiter(bytesPerSecond, periodMillis)
            throttle.start()
            var len: Int
            // read returns -1 at the end of the array, which ends the loop.
            while (source.read(buf).also { len = it } > 0) {
                sink.write(buf, 0, len)
                // Flushes the sink before the limiter waits
                throttle.consume(len) { sink.flush() }
            }
        }
    }
}
