package unnamed

import android.content.Context
import java.io.File

/**
 * A disk cache of H5 resources: the file of a URL lies under [directory], at the key that [keyGenerator]
 * makes of it. Downloads write there and the web view's loaders read from there.
 */
class ResourceCache(context: Context, private val keyGenerator: KeyGenerator, private val directory: String) {
    fun getCachedFile(url: String): File = File(directory, keyGenerator.generateKey(url))

    /**
     * The cache directory as a plain path, the form YTKWebView.initLoader takes.
     */
    fun getLoaderUrl(): String = directory
}
