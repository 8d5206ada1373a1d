/*
 * Batches serialized Frog events in an in-memory cache, uploads them, and falls back to persistent
 * storage when an upload fails. Callers enqueue work through addData or requestCacheUpload. The
 * consumer coroutine started in init drains the unlimited cacheActions channel, so appends and
 * cache uploads run one after another. Two daemon timer tasks post triggers: one flushes the
 * cache, and the other retries stored packets one page at a time. Storage is touched only under
 * the mutex.
 */
package com.bramenia.android.frog.dispatch

import com.bramenia.android.frog.model.FrogPacket
import com.bramenia.android.frog.proto.FrogProto.Frog
import com.bramenia.android.frog.upload.Uploader
import com.bramenia.android.frog.utils.FrogDebugLogger
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.CacheConfig
import unnamed.DataCache
import unnamed.ProtoSerializer
import unnamed.Storage

class Dispatcher constructor(
    private val cache: DataCache,
    private val uploader: Uploader,
    private val storage: Storage,
    private val config: CacheConfig
) : CoroutineScope {

    /**
     * The loops launched by handleCacheActions and handleStorageActions run in this scope. stop
     * cancels only the timer, so those loops keep waiting on their channels.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    private val timer = Timer("FrogTimer", true)
    private val cacheActions = Channel<CacheAction>(Channel.UNLIMITED)
    /**
     * With capacity one, a storage trigger sent while one is already buffered is dropped by
     * trySend instead of queued, so slow retries do not pile up.
     */
    private val storageActions = Channel<StorageAction>(1)
    // Guards every access to the persistent storage
    private val mutex = Mutex()

    /**
     * Both channels buffer actions sent before their consumer loops are launched, so a timer
     * trigger or the restored cache bytes posted here are not lost.
     */
    init {
        scheduleTimers()
        restoreCache()
        handleCacheActions()
        handleStorageActions()
    }

    suspend fun addDataToCache(data: Frog) {
        withContext(Dispatchers.Default) {
            val serializedData = ProtoSerializer.serialize(data)
            // Flush the cache first when the new data does not fit
            if (!cache.hasCapacity(serializedData.size)) {
                // Runs inside the cache consumer loop, so later queued actions wait until this
                // drain and upload finish.
                triggerCacheUploading()
            }
            if (cache.append(serializedData)) {
                FrogDebugLogger.info("Append data to cache.") { appendFrog(data) }
            } else {
                FrogDebugLogger.error("Append data to cache failed!") { appendFrog(data) }
            }
        }
    }

    fun stop() = timer.cancel()

    fun requestCacheUpload() {
        cacheActions.trySend(CacheAction.Trigger)
    }

    fun handleCacheActions(): Job {
        return launch {
            for (action in cacheActions) {
                when (action) {
                    is CacheAction.Data -> addDataToCache(action.data)
                    is CacheAction.Bytes -> uploadCacheData(action.data)
                    CacheAction.Trigger -> triggerCacheUploading()
                }
            }
        }
    }

    fun restoreCache() {
        // Leftover cached bytes are queued as one upload and then cleared, so the same data is not
        // restored and sent twice.
        val bytes = cache.cachedData ?: return
        cacheActions.trySend(CacheAction.Bytes(bytes))
        cache.cachedData = null
    }

    fun handleStorageActions(): Job {
        return launch {
            for (action in storageActions) {
                when (action) {
                    StorageAction.Trigger -> triggerStorageUploading()
                }
            }
        }
    }

    fun addData(data: Frog) {
        cacheActions.trySend(CacheAction.Data(data))
    }

    fun scheduleTimers() {
        // The first cache upload runs at once when configured, otherwise after one interval
        val delay = if (config.isImmediate) 0L else config.uploadInterval
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                cacheActions.trySend(CacheAction.Trigger)
            }
        }, delay, config.uploadInterval)
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                storageActions.trySend(StorageAction.Trigger)
            }
        }, config.storageInterval, config.storageInterval)
    }

    suspend fun triggerCacheUploading() = withContext(Dispatchers.IO) {
        // drain yields null when the cache holds nothing, and then no upload is attempted.
        val data = cache.drain() ?: return@withContext
        uploadCacheData(data)
    }

    suspend fun triggerStorageUploading() = withContext(Dispatchers.IO) {
        // peek reads up to storagePageCount records within storagePageSize without removing them.
        // The returned token names that page for a later delete, and the lock is released before
        // the network call.
        val (packet, token) = mutex.withLock {
            storage.peek(count = config.storagePageCount, limitSize = config.storagePageSize)
        }
        if (packet == null) return@withContext
        FrogDebugLogger.info("Take out storage data to upload.") { appendPacket(packet) }
        uploadFromStorage(packet, token)
    }

    suspend fun uploadCacheData(data: ByteArray) {
        withContext(Dispatchers.IO) {
            val packet = FrogPacket(data)
            FrogDebugLogger.info("Take out cache data to upload.") { appendPacket(packet) }
            // SUCCESS keeps nothing, FAIL hands the packet to storage for the timed retry, and
            // ERROR discards it for good.
            when (uploader.upload(packet)) {
                Uploader.Result.SUCCESS -> {
                    FrogDebugLogger.info("Upload cache data success.") { appendPacket(packet) }
                }
                Uploader.Result.FAIL -> {
                    FrogDebugLogger.info("Upload cache data failed, save to storage.") { appendPacket(packet) }
                    mutex.withLock {
                        storage.put(packet)
                    }
                }
                Uploader.Result.ERROR -> {
                    FrogDebugLogger.info("Upload cache data encounter error, drop it") { appendPacket(packet) }
                }
            }
        }
    }

    suspend fun uploadFromStorage(
        packet: FrogPacket,
        token: Storage.Token
    ) {
        withContext(Dispatchers.IO) {
            // The peeked page is deleted by its token on SUCCESS or ERROR. On FAIL it stays in
            // storage, and the next storage trigger peeks it again.
            when (uploader.upload(packet)) {
                Uploader.Result.SUCCESS -> {
                    FrogDebugLogger.info("Upload storage data success.") { appendPacket(packet) }
                    mutex.withLock {
                        storage.deleteByPeekToken(token)
                    }
                }
                Uploader.Result.FAIL -> {
                    FrogDebugLogger.info("Upload storage data failed.") { appendPacket(packet) }
                }
                Uploader.Result.ERROR -> {
                    FrogDebugLogger.info("Upload storage data encounter error, drop it") { appendPacket(packet) }
                    mutex.withLock {
                        storage.deleteByPeekToken(token)
                    }
                }
            }
        }
    }

    /**
     * Data carries an event to append, Bytes carries an already serialized batch to upload, and
     * Trigger asks for a cache flush.
     */
    sealed class CacheAction {
        class Data(val data: Frog) : CacheAction()
        class Bytes(val data: ByteArray) : CacheAction()
        object Trigger : CacheAction()
    }

    sealed class StorageAction {
        object Trigger : StorageAction()
    }

    /**
     * Every launch in this class uses this context, so the consumer loops run on
     * Dispatchers.Default.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
