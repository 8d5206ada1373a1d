/*
 * Resolves http and https URLs to local streams by asking an assets-backed loader first and a
 * directory-backed loader second, and returns the first non-null stream. Both inner loaders are
 * built lazily, the first time a URL with an allowed prefix is loaded.
 */
package com.vallenix.android.ytkwebview

import android.content.Context
import unnamed.AssetsResourceLoader
import unnamed.FileResourceLoader
import unnamed.ResourceLoader
import java.io.File
import java.io.InputStream

/**
 * 默认的处理，从 assets、cache 目录读取网络资源
 */
class DefaultCacheResourceLoader(private val context: Context,
                                 assetsDirectory: String? = null,
                                 cacheDirectory: String? = null) : ResourceLoader {
    /**
     * Without cacheDirectory, this falls back to a "cache" folder under the app's files directory,
     * not Context.cacheDir.
     */
    private val cacheDir = cacheDirectory?.let { File(it) } ?: File(context.filesDir, "cache")

    private val urlPrefixes = listOf("http://", "https://")

    private val innerLoaders: List<ResourceLoader> by lazy {
        listOf(
            AssetsResourceLoader(context, assetsDirectory ?: "cache"),
            FileResourceLoader(cacheDir)
        )
    }

    override fun load(url: String?): InputStream? {
        // A null URL returns null before any inner loader is created.
        url ?: return null
        if (hasAllowedPrefix(url)) {
            // The order matters: for the same URL, a copy in assets wins over a file in the cache
            // directory.
            for (innerLoader in innerLoaders) {
                val stream = innerLoader.load(url)
                if (stream != null) {
                    return stream
                }
            }
        }
        return null
    }

    private fun hasAllowedPrefix(url: String): Boolean {
        return urlPrefixes.any {
            url.startsWith(it)
        }
    }
}
