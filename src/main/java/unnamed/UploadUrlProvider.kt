package unnamed

/**
 * Resolves Frog's upload path against the production or the test collector.
 */
class UploadUrlProvider(private val path: String) {
    fun resolve(production: Boolean) = (if (production) FrogUrls.instance.host else FrogUrls.instance.testHost) + path
}
