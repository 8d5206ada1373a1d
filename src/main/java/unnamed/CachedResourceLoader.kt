package unnamed

import com.zebra.flowinfinite.webapp.h5WebAppCacheStorage
import java.io.File

/**
 * H5 files already downloaded to the H5 cache.
 */
object CachedResourceLoader {
    fun isCached(url: String): Boolean = getCachedFile(url) != null

    fun getCachedFile(url: String): File? = h5WebAppCacheStorage.getCachedFile(url).takeIf { it.isFile }
}
