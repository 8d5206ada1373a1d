/*
 * Resolves the app's storage directories, creating each lazily on first access and caching it for
 * the object's lifetime. ensureDirectory creates missing paths and can replace a plain file with a
 * directory. The external package directory also gets a no-media marker.
 */
package com.zebra.flowinfinite.common.utils

import android.os.Environment
import java.io.File
import unnamed.AppContextHolder
import unnamed.AppInfo
import unnamed.FileUtil

object StorageUtil {

    // Places an empty ".nomedia" file in the directory so media scanners skip it
    private fun ensureNoMedia(dirFile: File): File {
        val noMediaFile = File(dirFile.absolutePath + "/.nomedia")
        // Failures creating the marker are swallowed, so the directory is returned either way.
        runCatching {
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile()
            }
        }
        return dirFile
    }

    fun ensureDirectory(dirFile: File, replaceFile: Boolean = true): File {
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        } else if (dirFile.isFile && replaceFile) {
            FileUtil.delete(dirFile)
            dirFile.mkdirs()
        }
        return dirFile
    }

    fun isExternalStorageMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    val externalPackageDir: File by lazy {
        ensureNoMedia(ensureDirectory(AppInfo.getStoreDir()))
    }

    val internalCacheDir: File by lazy {
        ensureDirectory(AppContextHolder.getAppContext().cacheDir)
    }

    val internalFileDir: File by lazy {
        ensureDirectory(AppContextHolder.getAppContext().filesDir)
    }

    val externalCacheDir: File by lazy {
        val applicationContext = AppContextHolder.getAppContext()
        // Falls back to the internal cache when storage is unmounted, when no external cache
        // exists, or when the path is not a directory.
        if (isExternalStorageMounted()) {
            applicationContext.externalCacheDir
                ?.let { externalDir ->
                    ensureDirectory(externalDir).takeIf { it.exists() && it.isDirectory }
                }
                ?: internalCacheDir
        } else {
            internalCacheDir
        }
    }
}
