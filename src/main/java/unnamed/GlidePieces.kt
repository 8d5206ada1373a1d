package unnamed

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.model.ModelLoader
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest

// The Glide pieces of this package use a few names of their own for Glide parts that are package-private in Glide.

/** One step of a load: starts the next fetcher that may give data, or answers false when none is left. */
interface DataGenerator {
    fun startNext(): Boolean
    fun cancel()

    interface GeneratorCallback {
        fun onDataFetcherReady(sourceKey: Key?, data: Any?, fetcher: DataFetcher<*>?, dataSource: DataSource, attemptedKey: Key?)
        fun onDataFetcherFailed(attemptedKey: Key?, e: Exception, fetcher: DataFetcher<*>?, dataSource: DataSource)
    }
}

/** What a load of one model needs to know of Glide's registry, its cache and the request. */
interface ModelRegistry<Transcode> {
    fun getCacheKeys(): List<Key>
    fun getRegisteredResourceClasses(): List<Class<*>>
    fun getTranscodeClass(): Class<Transcode>
    fun getModelClass(): Class<*>
    fun getTransformation(resourceClass: Class<*>): Transformation<*>?
    fun getArrayPool(): ArrayPool
    fun getSignature(): Key
    fun getWidth(): Int
    fun getHeight(): Int
    fun getOptions(): Options
    fun getDiskCache(): DiskCache
    fun getModelLoaders(file: File): List<ModelLoader<File, *>>
    fun hasLoadPath(dataClass: Class<*>): Boolean
    fun getPriority(): Priority
}

/** The disk-cache key of a decoded and transformed resource. */
class ResourceCacheKey(
    private val arrayPool: ArrayPool,
    private val sourceKey: Key,
    private val signature: Key,
    private val width: Int,
    private val height: Int,
    private val transformation: Transformation<*>?,
    private val decodedResourceClass: Class<*>,
    private val options: Options,
) : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        val dimensions = arrayPool.getExact(8, ByteArray::class.java)
        ByteBuffer.wrap(dimensions).putInt(width).putInt(height)
        signature.updateDiskCacheKey(messageDigest)
        sourceKey.updateDiskCacheKey(messageDigest)
        messageDigest.update(dimensions)
        transformation?.updateDiskCacheKey(messageDigest)
        options.updateDiskCacheKey(messageDigest)
        messageDigest.update(decodedResourceClass.name.toByteArray(Key.CHARSET))
        arrayPool.put(dimensions)
    }

    override fun equals(other: Any?) = other is ResourceCacheKey && width == other.width && height == other.height &&
        sourceKey == other.sourceKey && signature == other.signature && transformation == other.transformation &&
        decodedResourceClass == other.decodedResourceClass && options == other.options

    override fun hashCode() = listOf(sourceKey, signature, width, height, transformation, decodedResourceClass, options).hashCode()
}

/** The request that a [FetcherFactory] turns into a resource; no member of it is called. */
open class ModelRequest
