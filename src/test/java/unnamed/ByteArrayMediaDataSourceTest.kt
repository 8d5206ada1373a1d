/*
 * Checks that ByteArrayMediaDataSource reports the array length as its size, copies into a buffer
 * at a given offset, and returns -1 once the position reaches the end.
 */
package unnamed

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ByteArrayMediaDataSourceTest {
    @Test
    fun readsItsBytesUpToTheEndThenReportsTheEnd() {
        val bytes = ByteArray(100) { it.toByte() }
        val source = ByteArrayMediaDataSource(bytes)
        val buffer = ByteArray(30)
        assertEquals(100L, source.size)
        assertEquals(20, source.readAt(0, buffer, 0, 20))
        // Only 10 of the 20 requested bytes remain after position 90.
        assertEquals(10, source.readAt(90, buffer, 20, 20))
        assertArrayEquals(bytes.copyOfRange(0, 20) + bytes.copyOfRange(90, 100), buffer)
        assertEquals(-1, source.readAt(100, buffer, 0, 20))
    }
}
