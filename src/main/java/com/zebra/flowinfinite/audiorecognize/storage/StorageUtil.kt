/*
 * Resolves the app's storage directories and saves bitmaps, files and videos to shared public
 * media. Directory properties are computed on first access and cached from then on. Below Android
 * Q, saves go through saveToLegacyStorage, which writes a file under external storage and then
 * broadcasts a media scan. On Q and above, saves insert a MediaStore row and stream into its
 * content URI, deleting the row if a step throws. Callers pass a stream-writing lambda, so bitmap
 * and file saves share the same two save paths.
 */
package com.zebra.flowinfinite.audiorecognize.storage

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppContextHolder
import unnamed.AppInfo
import unnamed.FileUtil
import unnamed.Logger

internal object StorageUtil {
    /**
     * Null unless the storage state is mounted or mounted read-only; because it is lazy, later
     * changes in storage state are not seen.
     */
    val externalStorageDir: File? by lazy {
        if (isExternalStorageAvailable()) {
            Environment.getExternalStorageDirectory()
        } else {
            Logger.tag("StorageUtil").logMessage("external storage is unavailable")
            null
        }
    }

    /**
     * Adds a .nomedia marker so media scanners skip this directory.
     */
    val externalPackageDir: File by lazy {
        AppInfo.getStoreDir()
            .ensureDir()
            .ensureNoMedia()
    }

    val internalCacheDir: File by lazy {
        AppContextHolder.getAppContext()
            .cacheDir
            .ensureDir()
    }

    val internalFileDir: File by lazy {
        AppContextHolder.getAppContext()
            .filesDir
            .ensureDir()
    }

    /**
     * Falls back to internalCacheDir when storage is not mounted read-write, or when the external
     * cache dir is null or still not a directory after ensureDir.
     */
    val externalCacheDir: File by lazy {
        val application = AppContextHolder.getAppContext()
        if (isExternalStorageMounted()) {
            application.externalCacheDir
                ?.ensureDir()
                ?.takeIf { it.exists() && it.isDirectory }
                ?: internalCacheDir
        } else {
            internalCacheDir
        }
    }


    /**
     * Counts read-only media as available, unlike isExternalStorageMounted below.
     */
    fun isExternalStorageAvailable() =
        listOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY).contains(Environment.getExternalStorageState())

    fun isExternalStorageMounted() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * Failures are only logged and the receiver is always returned, so callers cannot assume the
     * directory exists. For example, with recreate false and a plain file at the path, it logs
     * "has same name file" and returns that file.
     */
    fun File.ensureDir(recreate: Boolean = true): File {
        var reason: String? = null
        if (!exists()) {
            if (!mkdirs()) {
                reason = "mkdirs fail"
            }
        } else if (isFile) {
            if (recreate) {
                FileUtil.delete(this)
                if (!mkdirs()) {
                    reason = "has same name file, mkdirs fail"
                }
            } else {
                reason = "has same name file"
            }
        }
        reason?.also {
            Logger.tag("StorageUtil").logMessage("mkdir fail, url: $absolutePath, reason: $it")
        }
        return this
    }

    private fun File.ensureNoMedia(): File {
        val noMediaFile = File("$absolutePath/.nomedia")
        // runCatching swallows any exception from createNewFile, so a missing marker is never
        // reported.
        kotlin.runCatching {
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile()
            }
        }
        return this
    }

    /**
     * 将bitmap存储为媒体资源
     */
    suspend fun saveBitmapToMedia(
        context: Context,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int,
        subDir: String?,
        fileName: String,
        mimeType: String,
        displayName: String?
    ) = let {
        // This writer either returns true or throws, so a compress failure becomes an exception;
        // saveToMediaStore relies on that to delete its row.
        val saveToStream: (OutputStream) -> Boolean = { stream ->
            if (!bitmap.compress(format, quality, stream)) {
                throw IOException("Failed to save bitmap.")
            }
            true
        }
        // Runs the chosen save on the IO dispatcher; the Boolean from withContext is the
        // function's result.
        withContext(Dispatchers.IO) {
            when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> saveToLegacyStorage(
                    context, Environment.DIRECTORY_PICTURES, subDir, fileName, saveToStream
                )

                else -> saveToMediaStore(
                    context, Environment.DIRECTORY_PICTURES, subDir, fileName, displayName, mimeType, saveToStream
                )
            }
        }
    }

    /**
     * 提供给java调用的方法
     */
    fun saveBitmapToMediaForJava(
        context: Context,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int,
        subDir: String?,
        fileName: String,
        mimeType: String,
        displayName: String?,
        callback: (Boolean) -> Unit
    ) {
        // The launched coroutine runs on the main dispatcher, so callback receives the Boolean on
        // the main thread after the IO work.
        MainScope().launch {
            saveBitmapToMedia(context, bitmap, format, quality, subDir, fileName, mimeType, displayName).also {
                callback(it)
            }
        }
    }

    /**
     * 将文件存储到公共文件夹
     */
    suspend fun saveFileToMedia(
        context: Context,
        dirName: String,
        subDir: String?,
        mediaFile: File,
        fileName: String
    ) = saveToLegacyStorage(context, dirName, subDir, fileName) { stream ->
        FileInputStream(mediaFile).use {
            it.copyTo(stream)
        }
        // Reached only after the whole copy; a missing source throws inside saveToLegacyStorage's
        // try and yields false. This path is used whatever the SDK level.
        true
    }

    /**
     * 写入外部存储的公共目录，成功后发送广播让媒体库扫描该文件
     */
    private suspend fun saveToLegacyStorage(
        context: Context,
        dirName: String,
        subDir: String?,
        fileDisplayName: String,
        saveToStream: (OutputStream) -> Boolean
    ): Boolean {
        var allSuccess = false
        // If externalStorageDir is null, the File constructor treats dirName as a path on its own.
        val baseDir = File(externalStorageDir, dirName).ensureDir()
        // With a null subDir the file goes straight into baseDir; with DIRECTORY_DCIM and "Camera"
        // it lands in <external>/DCIM/Camera/<fileDisplayName>.
        val mediaDir = subDir?.let {
            File(baseDir, it).ensureDir()
        } ?: baseDir
        val mediaFile = File(mediaDir, fileDisplayName)
        var outputStream: FileOutputStream? = null

        try {
            // Truncates any existing file of the same name.
            outputStream = FileOutputStream(mediaFile)
            allSuccess = saveToStream(outputStream)
        } catch (e: Throwable) {
            Logger.tag("StorageUtil").logThrowable(e)
        } finally {
            // Closed before the broadcast so the scanner sees the finished file.
            outputStream?.closeStream()
        }

        if (allSuccess) {
            // The scan is requested only after a successful write.
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)))
        }
        return allSuccess
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private suspend fun saveToMediaStore(
        context: Context,
        relativeDirName: String,
        subDir: String?,
        fileDisplayName: String,
        displayName: String?,
        mimeType: String,
        saveToStream: (OutputStream) -> Boolean
    ): Boolean {
        val resolver = context.contentResolver
        // DISPLAY_NAME falls back to fileDisplayName when displayName is null.
        val contentVls = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName ?: fileDisplayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, buildRelativePath(relativeDirName, subDir))
        }

        var uri: Uri? = null
        var outputStream: OutputStream? = null
        return try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentVls)
                // 返回存储新条目的URI
                ?: throw IOException("Failed to create new MediaStore record.")
            // 流的目标应为内容URI（而非图像文件URI）
            outputStream = resolver.openOutputStream(uri)
                ?: throw IOException("Failed to get output stream.")
            // The writer's result is returned directly; only a throw triggers the row deletion
            // below.
            saveToStream(outputStream)
        } catch (e: Throwable) {
            uri?.let {
                // Removes the partly written row so no empty entry stays in the collection.
                resolver.delete(it, null, null)
            }
            Logger.tag("StorageUtil").logThrowable(e)
            false
        } finally {
            // Runs after either the try or the catch, so the stream is closed on both outcomes.
            outputStream?.closeStream()
        }
    }

    suspend fun saveVideoToGallery(
        context: Context,
        videoFile: File,
        fileName: String,
        displayName: String?,
        mimeType: String
    ): Boolean {
        return withContext(Dispatchers.IO) {
            // Below Q the video is copied through the legacy path into DCIM/Camera; otherwise it
            // goes into the MediaStore video collection.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                saveFileToMedia(
                    context,
                    Environment.DIRECTORY_DCIM,
                    "Camera",
                    videoFile,
                    fileName
                )
            } else {
                saveVideoToMediaQ(
                    context,
                    videoFile,
                    fileName,
                    displayName,
                    mimeType
                )
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    suspend fun saveVideoToMediaQ(
        context: Context,
        file: File,
        fileName: String,
        displayName: String?,
        mimeType: String
    ): Boolean {
        var uri: Uri? = null
        return try {
            val resolver = context.contentResolver

            // No RELATIVE_PATH is set, so where the file is placed is left to MediaStore.
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName ?: fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            }

            val collection =
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI

            uri = resolver.insert(collection, values)
                ?: throw IOException("Failed to create new MediaStore record.")
            val outputStream = resolver.openOutputStream(uri)
                ?: throw IOException("Failed to get output stream.")
            // use closes the input stream, then the output stream, even when copyTo throws.
            outputStream.use {
                FileInputStream(file).use { inputStream ->
                    inputStream.copyTo(it)
                }
            }

            true
        } catch (e: Throwable) {
            uri?.let {
                // Deletes the inserted row when a later step throws.
                context.contentResolver.delete(it, null, null)
            }
            Logger.tag("StorageUtil").logThrowableWithMessage(e, "saveVideoToMediaQ failed:")
            false
        }
    }

    private fun buildRelativePath(relativeDir: String, subDir: String?) =
        StringBuilder(relativeDir).apply {
            subDir?.let {
                append(File.separator).append(subDir)
            }
        }.toString()

    /**
     * Both flush and close are attempted, and close runs even if flush fails; IOExceptions from
     * either are logged rather than thrown.
     */
    private fun OutputStream.closeStream() {
        try {
            flush()
        } catch (e: IOException) {
            Logger.tag("StorageUtil").logThrowable(e)
        } finally {
            try {
                close()
            } catch (e: IOException) {
                Logger.tag("StorageUtil").logThrowable(e)
            }
        }
    }


}
