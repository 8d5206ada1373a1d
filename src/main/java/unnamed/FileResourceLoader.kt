package unnamed

import com.zebra.flowinfinite.webapp.HostPathKeyGenerator
import java.io.File
import java.io.InputStream

/**
 * Reads a URL from a cache directory, at the key the H5 cache writes it under.
 */
class FileResourceLoader(private val directory: File) : ResourceLoader {
    private val keyGenerator = HostPathKeyGenerator()

    override fun load(url: String?): InputStream? {
        url ?: return null
        return File(directory, keyGenerator.generateKey(url)).takeIf { it.isFile }?.inputStream()
    }
}
