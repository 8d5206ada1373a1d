/*
 * Lazily creates one shared resource cache, keyed by host and path, stored in an h5WebApp folder
 * under the cache directory.
 */
package com.zebra.flowinfinite.webapp

import java.io.File
import unnamed.AppContextHolder
import unnamed.ResourceCache
import unnamed.StorageDirs

val h5WebAppCacheStorage: ResourceCache by lazy {
    ResourceCache(AppContextHolder.getAppContext(), HostPathKeyGenerator(), File(StorageDirs.cacheDir, "h5WebApp").absolutePath)
}
