/*
 * Buffers logs in an in-memory store, uploads the buffered bytes on a timer, and saves failed
 * uploads through a persister that a second timer retries. Logs, state changes and flushes all go
 * through one unlimited channel that a single coroutine reads in order, so store writes, header
 * changes and drains never overlap. Persisted batches have their own one-slot channel and
 * coroutine, and a mutex guards every persister call, including the startup cleanup. The first
 * observed state sets the header directly, and addLog expects that header to exist before any log
 * is written.
 */
package com.bramenia.android.common.log.dispatch

import com.bramenia.android.common.log.CommonLog
import com.bramenia.android.common.log.defaultConfig
import com.bramenia.android.common.log.utils.toCommonLogByteArray
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.CommonState
import unnamed.DayStartCalculator
import unnamed.LogCallbacks
import unnamed.LogPersister
import unnamed.LogStore
import unnamed.Observable
import unnamed.StateHeaders

class CommonLogDispatcher(
    private val store: LogStore,
    private val uploader: Uploader,
    private val persister: LogPersister,
    commonStateObservable: Observable<CommonState>,
    private val maxEntrySize: Int = defaultConfig.maxEntrySize,
    private val batchMaxBytes: Int = defaultConfig.batchMaxBytes,
    private val uploadIntervalMillis: Long = defaultConfig.uploadIntervalMillis,
    private val batchMaxEntries: Int = defaultConfig.batchMaxEntries,
    private val cleanupDelayMillis: Long = defaultConfig.cleanupDelayMillis,
    private val maxDataAgeMillis: Long = defaultConfig.maxDataAgeMillis
) : CoroutineScope {

    /**
     * Every coroutine is launched here on Dispatchers.Default, and shutdown cancels them all
     * through this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    // ------------------ 记录头 相关 ------------------

    private lateinit var currentHeader: ByteArray
    /**
     * True after a state change until the next log is written with the new header in front of it.
     */
    private var headerUpdated = false

    // ------------------ 记录头 相关 ------------------

    private sealed class Action {
        class StateAction(val commonState: CommonState) : Action()
        class LogAction(val commonLog: CommonLog) : Action()
        object FlushAction : Action()
    }

    /**
     * Daemon thread, so the timer does not keep the process alive; both periodic tasks share this
     * one thread.
     */
    private val timer = Timer("CommonLogTimer", true)

    /**
     * Unlimited capacity, so trySend from the observer, callers and timer does not fail while the
     * channel is open.
     */
    private val cacheChannelLazy = lazy { Channel<Action>(Channel.UNLIMITED) }
    private val cacheChannel get() = cacheChannelLazy.value

    private sealed class StorageAction {
        object StorageFlushAction : StorageAction()
    }
    /**
     * Capacity 1: while one retry is queued, later timer ticks fail trySend and are dropped.
     */
    private val storageChannelLazy = lazy { Channel<StorageAction>(1) }
    private val storageChannel get() = storageChannelLazy.value

    private val persisterMutexLazy = lazy { Mutex() }
    private val persisterMutex get() = persisterMutexLazy.value

    init {
        // 进入 CommonLogDispatcher 的时候, 清理掉过期的数据
        cleanData()
        // 监听 commonState 变化, 更新消息头
        commonStateObservable.addObserver { commonState ->
            if (!this::currentHeader.isInitialized) {
                // Set directly so a header exists before any log is processed; later states go
                // through the channel so they stay in order with logs.
                currentHeader = StateHeaders.toHeader(commonState)
            } else {
                cacheChannel.trySend(Action.StateAction(commonState))
            }
        }

        startTimers()
        handleCacheActions()
        handleStorageActions()
    }

    private suspend fun updateHeader(commonState: CommonState) {
        return withContext(Dispatchers.Default) {
            currentHeader = StateHeaders.toHeader(commonState)
            headerUpdated = true
        }
    }

    /**
     * 将一批内存中的二进制日志数据上传
     * @param data 内存中的二进制日志数据
     */
    private suspend fun uploadCacheData(data: ByteArray) {
        return withContext(Dispatchers.IO) {
            val result = uploader.upload(data)
            // Only FAIL keeps the batch; any other result drops it.
            if (result == Uploader.Result.FAIL) {
                // 上传失败, 将数据持久化
                persisterMutex.withLock {
                    persister.put(data)
                }
            }
        }
    }

    /**
     * 从持久化中批量读取消息上传
     */
    private suspend fun uploadFromPersister() {
        return withContext(Dispatchers.IO) {
            // peek reads without removing, so a batch stays persisted until its upload result is
            // known.
            val (data, logs) = persisterMutex.withLock { persister.peek(batchMaxEntries, batchMaxBytes) }
            if (data == null) return@withContext
            uploader.upload(data).let {
                when (it) {
                    Uploader.Result.SUCCESS, Uploader.Result.ERROR -> {
                        // 上传成功或出错时, 从持久化中删除这批日志
                        persisterMutex.withLock {
                            // ERROR also removes the batch, so a batch the server rejects is not
                            // retried forever; FAIL leaves it for the next tick.
                            logs.let { persister.remove(it) }
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Non-blocking and callable from any thread; the log is written later by the cache consumer.
     */
    fun enqueueLog(log: CommonLog) {
        cacheChannel.trySend(Action.LogAction(log))
    }

    /**
     * 将某条日志写入内存缓存
     * @param log 要写入内存缓存的日志数据
     */
    suspend fun addLog(log: CommonLog) {
        return withContext(Dispatchers.Default) {
            val logProtoModel = log.toProto()
            // 消息若大于指定大小, 直接丢弃
            if (logProtoModel.serializedSize > maxEntrySize) {
                LogCallbacks.current()?.onEntryTooLarge(logProtoModel.eventName)
                return@withContext
            }

            val logArray = logProtoModel.toCommonLogByteArray()
            // A header goes first when the state changed or the store is empty, so each drained
            // batch starts with one. Example: 40-byte header and 100-byte log need hasSpace(140);
            // if that fails the log is dropped and headerUpdated stays true.
            if (headerUpdated || store.isEmpty()) {
                // 获取最新消息头, 紧接着写入缓存
                val header = currentHeader
                // TODO 有优化空间, 头消息和一条日志可以放在一起写入, 减少写入控制流的时间
                store.hasSpace(header.size + logArray.size).takeIf { it }?.also {
                    store.write(header)
                    store.write(logArray)
                    headerUpdated = false
                } ?: LogCallbacks.current()?.let {
                    // 缓存空间不足
                    it.onCacheFull()
                }
            } else {
                store.hasSpace(logArray.size).takeIf { it }?.also {
                    store.write(logArray)
                } ?: LogCallbacks.current()?.let {
                    // 缓存空间不足
                    it.onCacheFull()
                }
            }
        }
    }

    private fun cleanData() = launch(Dispatchers.IO) {
        // The cutoff comes from DayStartCalculator using the negated maximum age; the persister
        // clears data older than it.
        val startTime = DayStartCalculator.instance.startOfDayOffset(-maxDataAgeMillis)
        persisterMutex.withLock {
            persister.clearOutdatedData(startTime)
        }
    }

    fun shutdown() {
        timer?.cancel()
        // Cancelling the scope stops both consumer loops; queued actions are not processed.
        cancel()
    }

    private fun handleCacheActions(): Job = launch {
        for (action in cacheChannel) {
            when (action) {
                // Runs inside the consumer loop, so new logs wait until the upload finishes.
                Action.FlushAction -> uploadFromStore()
                is Action.LogAction -> addLog(action.commonLog)
                is Action.StateAction -> updateHeader(action.commonState)
            }
        }
    }

    private fun handleStorageActions(): Job = launch {
        for(action in storageChannel){
            when(action){
                StorageAction.StorageFlushAction -> uploadFromPersister()
            }
        }
    }

    /**
     * The flush task starts with no delay, and the persister task first runs after
     * cleanupDelayMillis.
     */
    private fun startTimers() {
        // 定时根据 uploadIntervalMillis 上传缓存的日志片段
        timer.scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        cacheChannel.trySend(Action.FlushAction)
                    }
                }, 0, uploadIntervalMillis
        )

        // 定时根据 cleanupDelayMillis 从本地持久化批量读取并上传
        timer.scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        storageChannel.trySend(StorageAction.StorageFlushAction)
                    }
                }, cleanupDelayMillis, cleanupDelayMillis
        )
    }

    /**
     * 查询最新一批内存日志让服务器上报
     */
    private suspend fun uploadFromStore() {
        // drain returns null when there is nothing to send, and then no upload happens.
        val data = store.drain()
        if (data != null) {
            uploadCacheData(data)
        }
    }
}
