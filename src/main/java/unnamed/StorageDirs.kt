package unnamed

import java.io.File

object StorageDirs {
    /**
     * The app's external cache directory, or its internal one when there is no external storage.
     */
    val cacheDir: File
        get() = AppContextHolder.getAppContext().let { it.externalCacheDir ?: it.cacheDir }
}
