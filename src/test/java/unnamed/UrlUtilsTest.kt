/*
 * Robolectric tests for UrlUtils' file-extension lookup and URL normalisation, using both a local
 * cache path and web URLs.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlUtilsTest {
    @Test
    fun getFileExtensionTakesTheLastDotOfTheLastSegment() {
        // Only the last dot of the last path segment counts, so x.min.js gives js. Dots in earlier
        // segments such as v1.2, or in the query v=1.3, are ignored.
        assertEquals("js", UrlUtils.getFileExtension("/data/user/0/com.a.b/cache/h5WebApp/x.min.js"))
        assertEquals("css", UrlUtils.getFileExtension("https://h5.example.com/v1.2/site.css?v=1.3#top"))
        // A last segment without a dot gives null.
        assertNull(UrlUtils.getFileExtension("https://h5.example.com/v1.2/page"))
    }

    @Test
    fun normalizeKeepsHostAndPath() {
        // Scheme, query and fragment are dropped, so the http and https forms normalise equal,
        // while a different path stays different.
        assertEquals(UrlUtils.normalize("http://h5.example.com/page"), UrlUtils.normalize("https://h5.example.com/page?YFD_U=1#top"))
        assertNotEquals(UrlUtils.normalize("https://h5.example.com/page"), UrlUtils.normalize("https://h5.example.com/other"))
        assertNull(UrlUtils.normalize(null))
    }
}
