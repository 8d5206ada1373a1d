/*
 * Exercises Glide loading pieces one by one: rewinder lookup in DataRewinderRegistry, a
 * LocalUriFetcher subclass delivering a stream or a failure to its callback,
 * ByteBufferBitmapDecoder decoding a PNG through a Downsampler, and DiskCacheFileGenerator walking
 * cache keys. The generator test drives it through Registry, a ModelRegistry double whose disk
 * cache only knows the files in the map it is given, and checks what reaches the GeneratorCallback
 * and when startNext gives up or throws.
 */
package unnamed

import android.content.ContentResolver
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.DisplayMetrics
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.DataRewinderRegistry
import com.bumptech.glide.load.data.InputStreamRewinder
import com.bumptech.glide.load.data.LocalUriFetcher
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.model.ByteBufferFileLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.resource.UnitTransformation
import com.bumptech.glide.load.resource.bitmap.ByteBufferBitmapDecoder
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.signature.EmptySignature
import com.bumptech.glide.signature.ObjectKey
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.nio.ByteBuffer
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class GlidePiecesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun rewinderRegistryPicksTheFactoryOfASuperclassElseTheDefault() {
        val registry = DataRewinderRegistry()
        registry.register(InputStreamRewinder.Factory(LruArrayPool()))
        // ByteArrayInputStream has no factory of its own, so the registered InputStream factory is
        // found through its superclass.
        val rewinder = registry.build<InputStream>(ByteArrayInputStream(byteArrayOf(1, 2)))
        assertEquals(1, rewinder.rewindAndGet().read())
        // Both reads return the first byte, 1, since each rewindAndGet goes back to the start of
        // the stream.
        assertEquals(1, rewinder.rewindAndGet().read())
        // String has no registered factory, so the default rewinder hands back the very same
        // object.
        assertSame("text", registry.build("text").rewindAndGet())
    }

    /**
     * Opens the uri as an InputStream, turning a null stream into FileNotFoundException, and
     * records through closed that close ran.
     */
    class StreamFetcher(resolver: ContentResolver, uri: Uri) : LocalUriFetcher<InputStream>(resolver, uri) {
        var closed = false
        override fun loadResource(uri: Uri, contentResolver: ContentResolver): InputStream =
            contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        override fun close(data: InputStream) { closed = true; data.close() }
        override fun getDataClass() = InputStream::class.java
    }

    @Test
    fun localUriFetcherHandsOverTheOpenedDataOrTheFailure() {
        val file = File.createTempFile("local", ".bin").apply { writeBytes(byteArrayOf(7)) }
        val got = mutableListOf<Any?>()
        val callback = object : DataFetcher.DataCallback<InputStream> {
            // Records the first byte on success or the exception class on failure, in call order.
            override fun onDataReady(data: InputStream?) { got += data?.read() }
            override fun onLoadFailed(e: Exception) { got += e.javaClass }
        }
        val fetcher = StreamFetcher(context.contentResolver, Uri.fromFile(file))
        fetcher.loadData(Priority.NORMAL, callback)
        // cleanup must pass the opened stream to close, which the closed flag confirms at the end.
        fetcher.cleanup()
        // The .gone path does not exist, so this fetcher's load fails and the callback gets
        // FileNotFoundException.
        StreamFetcher(context.contentResolver, Uri.fromFile(File(file.path + ".gone"))).loadData(Priority.HIGH, callback)
        assertEquals(listOf(7, FileNotFoundException::class.java), got)
        assertTrue(fetcher.closed)
    }

    @Test
    fun byteBufferDecoderDecodesThroughTheDownsampler() {
        // A 4 x 3 ARGB PNG encoded with ImageIO as decoder input.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), "png", it) }
        val downsampler = Downsampler(listOf(DefaultImageHeaderParser()), DisplayMetrics(), BitmapPoolAdapter(), LruArrayPool())
        val decoder = ByteBufferBitmapDecoder(downsampler)
        val buffer = ByteBuffer.wrap(png.toByteArray())
        assertTrue(decoder.handles(buffer, Options()))
        val bitmap = decoder.decode(buffer, 4, 3, Options())!!.get()
        assertEquals(4 to 3, bitmap.width to bitmap.height)
    }

    /**
     * ModelRegistry double for a String model and Drawable transcode with a fixed size of 10 x 20:
     * it lists two source keys, a then b, serves files only from cached, loads them as ByteBuffer
     * and has a load path only for ByteBuffer. resourceClasses defaults to Drawable; passing an
     * empty list makes the generator throw.
     */
    class Registry(private val cached: Map<Key, File>, private val resourceClasses: List<Class<*>> = listOf(Drawable::class.java)) :
        ModelRegistry<Drawable> {
        val pool = LruArrayPool()
        override fun getCacheKeys(): List<Key> = listOf(ObjectKey("a"), ObjectKey("b"))
        override fun getRegisteredResourceClasses() = resourceClasses
        override fun getTranscodeClass() = Drawable::class.java
        override fun getModelClass() = String::class.java
        override fun getTransformation(resourceClass: Class<*>): Transformation<*> = UnitTransformation.get<Any>()
        override fun getArrayPool() = pool
        override fun getSignature(): Key = EmptySignature.obtain()
        override fun getWidth() = 10
        override fun getHeight() = 20
        override fun getOptions() = Options()
        override fun getDiskCache() = object : DiskCache {
            override fun get(key: Key) = cached[key]
            override fun put(key: Key, writer: DiskCache.Writer) = Unit
            override fun delete(key: Key) = Unit
            override fun clear() = Unit
        }
        override fun getModelLoaders(file: File): List<ModelLoader<File, *>> = listOf(ByteBufferFileLoader())
        override fun hasLoadPath(dataClass: Class<*>) = dataClass == ByteBuffer::class.java
        override fun getPriority() = Priority.NORMAL
        /**
         * Builds the ResourceCacheKey for source with the same signature, size, transformation,
         * resource class and options the registry reports, which is the key the generator is
         * expected to look up.
         */
        fun keyOf(source: String) = ResourceCacheKey(pool, ObjectKey(source), EmptySignature.obtain(), 10, 20,
            UnitTransformation.get<Any>(), Drawable::class.java, Options())
    }

    @Test
    fun diskCacheGeneratorLoadsTheCachedFileOfTheFirstKeyThatHasOne() {
        val file = File.createTempFile("cached", ".bin").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val ready = mutableListOf<Any?>()
        val callback = object : DataGenerator.GeneratorCallback {
            override fun onDataFetcherReady(sourceKey: Key?, data: Any?, fetcher: DataFetcher<*>?, dataSource: DataSource, attemptedKey: Key?) {
                ready.addAll(listOf(sourceKey, (data as ByteBuffer).remaining(), dataSource, attemptedKey))
            }
            override fun onDataFetcherFailed(attemptedKey: Key?, e: Exception, fetcher: DataFetcher<*>?, dataSource: DataSource) {
                ready += e
            }
        }
        val empty = Registry(emptyMap())
        // The file is stored only under b's key, built with the other registry's pool, so the
        // lookup matches only if key equality ignores the pool.
        val registry = Registry(mapOf(empty.keyOf("b") to file))
        val generator = DiskCacheFileGenerator(registry, callback)
        assertTrue(generator.startNext())
        // Key a has no file, so the generator moves on to b and reports its 3 bytes as a
        // ByteBuffer from RESOURCE_DISK_CACHE, with b as the source key and the tried
        // ResourceCacheKey as the attempted key.
        assertEquals(listOf(ObjectKey("b"), 3, DataSource.RESOURCE_DISK_CACHE, registry.keyOf("b")), ready)
        // Both keys have been tried, so there is nothing left to start.
        assertFalse(generator.startNext())
        assertFalse(DiskCacheFileGenerator(empty, callback).startNext())
        // With an empty resource class list startNext throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { DiskCacheFileGenerator(Registry(emptyMap(), emptyList()), callback).startNext() }
    }
}
