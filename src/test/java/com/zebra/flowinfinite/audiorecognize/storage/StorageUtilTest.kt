/*
 * Checks that StorageUtil.saveVideoToGallery and saveBitmapToMedia put media into the shared
 * collections. On the current SDK they go through MediaStore rows whose output streams are
 * captured. Below Android 10 the file is copied into the DCIM camera folder and a media-scanner
 * broadcast is sent. setUp registers the application, mounts the emulated external storage and
 * rewrites the source clip, so each test starts from the same file.
 */
package com.zebra.flowinfinite.audiorecognize.storage

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import unnamed.AppContextHolder

@RunWith(RobolectricTestRunner::class)
class StorageUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The source clip sits in the app's cache folder, and setUp rewrites it before each test with
     * the text the assertions compare against.
     */
    private val video = File(app.cacheDir, "clip.mp4")

    @Before
    fun setUp() {
        // Registered first, so that code reading the application from AppContextHolder finds it
        // before any save runs.
        AppContextHolder.init(app)
        // Robolectric's external storage is "removed" until mounted; mounted, it is a temporary folder, not the working directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        video.writeText("video bytes")
    }

    /** A media store that refuses every new row. */
    class RefusingMediaStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * A null Uri from insert is the refusal the test needs. The other overrides only satisfy
         * ContentProvider's abstract members.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun savesIntoTheSharedCollectionsThroughMediaStoreAndReportsARefusal() = runBlocking {
        val resolver = shadowOf(app.contentResolver)
        val savedVideo = ByteArrayOutputStream()
        val savedImage = ByteArrayOutputStream()
        // Robolectric's resolver hands out these streams by exact Uri. With the next insert id set
        // to 1, the first insert (the video) gets id 1 under the video collection and the second
        // (the image) gets id 2 under the images collection, so each save lands in its own buffer.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"), savedVideo)
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), savedImage)
        resolver.setNextDatabaseIdForInserts(1)

        assertTrue(StorageUtil.saveVideoToGallery(app, video, "clip.mp4", null, "video/mp4"))
        assertEquals("video bytes", savedVideo.toString())
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        assertTrue(StorageUtil.saveBitmapToMedia(app, bitmap, Bitmap.CompressFormat.PNG, 100, "Poems", "p.png", "image/png", "Poem"))
        assertTrue(savedImage.size() > 0)
        // insertStatements keeps inserts in call order, so the first row is the video's and the
        // second is the image's.
        val (videoRow, imageRow) = resolver.insertStatements.map { it.contentValues }
        assertEquals("clip.mp4", videoRow.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("Poem", imageRow.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // The folder argument "Poems" is placed under the Pictures collection as the row's
        // relative path, and the title "Poem" becomes the display name.
        assertEquals("Pictures/Poems", imageRow.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))

        // Replacing the provider for the MediaStore authority makes the next insert return null,
        // which saveVideoToGallery must report as false.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, RefusingMediaStore())
        assertFalse(StorageUtil.saveVideoToGallery(app, video, "clip.mp4", null, "video/mp4"))
    }

    @Test
    fun belowAndroid10SavesByPathAndHasTheFileScanned() = runBlocking {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so it is swapped by reflection to Android 9 (P). The
        // finally block puts the real level back so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            assertTrue(StorageUtil.saveVideoToGallery(app, video, "clip.mp4", null, "video/mp4"))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // Below Android 10 the copy goes under externalStorageDir, in DCIM/Camera, with the
        // display name that was passed in.
        val saved = File(StorageUtil.externalStorageDir, "${Environment.DIRECTORY_DCIM}/Camera/clip.mp4")
        assertEquals("video bytes", saved.readText())
        // single() also proves that exactly one broadcast was sent: a scan request carrying the
        // copied file's own file Uri.
        val scan = shadowOf(app).broadcastIntents.single()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(Uri.fromFile(saved), scan.data)
    }
}
