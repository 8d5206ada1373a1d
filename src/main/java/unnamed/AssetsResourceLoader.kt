package unnamed

import android.content.Context
import com.zebra.flowinfinite.webapp.HostPathKeyGenerator
import java.io.IOException
import java.io.InputStream

/**
 * Reads a URL from the app's assets, at `<assetsDirectory>/<host>/<path>`.
 */
class AssetsResourceLoader(private val context: Context, private val assetsDirectory: String) : ResourceLoader {
    private val keyGenerator = HostPathKeyGenerator()

    override fun load(url: String?): InputStream? {
        url ?: return null
        // Asset paths take no empty segments, which the key ("host//path") and an empty directory would give.
        val path = "$assetsDirectory/${keyGenerator.generateKey(url)}".split('/').filter { it.isNotEmpty() }.joinToString("/")
        return try {
            context.assets.open(path)
        } catch (e: IOException) {
            null
        }
    }
}
