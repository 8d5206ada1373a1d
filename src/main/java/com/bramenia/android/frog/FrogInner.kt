/*
 * Collects analytics records and routes them either to a local dispatcher for caching and upload
 * or, in a secondary process, through a bound service to the main process. Construction launches
 * one coroutine that, under a mutex, builds the id generator and then either the dispatcher and
 * session manager or the service binding. It then sets the initialized flag, calls onComplete, and
 * only after that starts draining the unbounded action channel. enqueue and requestFlush only post
 * actions, so their work runs in posting order on that single consumer loop once setup is done.
 * dispose takes the same mutex, so teardown cannot overlap setup.
 */
package com.bramenia.android.frog

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.ComponentName
import android.os.IBinder
import com.bramenia.android.frog.cache.DataCacheFactory
import com.bramenia.android.frog.dispatch.Dispatcher
import com.bramenia.android.frog.model.FrogData
import com.bramenia.android.frog.persistence.StorageImpl
import com.bramenia.android.frog.upload.UploaderImpl
import com.bramenia.android.frog.utils.FrogDebugLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.Clock
import unnamed.CacheConfig
import unnamed.IdGenerator
import unnamed.IFrogClient
import unnamed.Interceptor
import unnamed.ProcessUtils
import unnamed.FrogProcessHooks
import unnamed.SessionManager
import unnamed.SnowflakeIdGenerator
import unnamed.UploadUrlProvider

internal class FrogInner(
    private val application: Application,
    private val clock: Clock,
    private val appId: String,
    private val appToken: String,
    private val isProduction: Boolean,
    private val encrypted: Boolean,
    private val sessionIdProvider: (() -> Int?)?,
    private val productId: Int,
    private val channel: String?,
    private val userId: String?,
    private var deviceInfo: DeviceInfo,
    private val config: CacheConfig,
    onComplete: () -> Unit
) {
    /**
     * Action handled by [handleActions].
     */
    private sealed class Action {
        /**
         * Carries one stamped record to the consumer loop, which hands it to logData.
         */
        class SendData(val data: FrogData) : Action()
        /**
         * Queued flush request; it is handled in order after any SendData posted before it.
         */
        object FlushAction : Action()
    }

    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * With unlimited capacity, trySend does not fail for lack of space. Actions posted before
     * setup finishes wait in the buffer until handleActions starts.
     */
    private val actions = Channel<Action>(Channel.UNLIMITED)
    /**
     * Defaults to true and is replaced in init before any queued action is processed.
     */
    private var mainProcess = true
    private var remoteService: IFrogClient? = null
    private var serviceConnection: ServiceConnection? = null
    /**
     * Assigned only in the main process, and read only on main-process branches.
     */
    private lateinit var dispatcher: Dispatcher
    private var sessionManager: SessionManager? = null
    private lateinit var seqIdGenerator: IdGenerator
    private val mutex = Mutex()
    private val initialized = AtomicBoolean(false)

    private var interceptors: List<Interceptor> = emptyList()

    private fun createDispatcherInstance(
        clock: Clock,
        appId: String,
        appToken: String,
        isProduction: Boolean,
        config: CacheConfig
    ): Dispatcher {
        val uploadUrl = UploadUrlProvider(config.url()).resolve(isProduction)
        val frogUploader = UploaderImpl(uploadUrl, encrypted, appId, appToken, clock, isProduction, config)
        return Dispatcher(
            DataCacheFactory.createCache(application, isProduction, config),
            frogUploader,
            StorageImpl(application, clock, isProduction),
            config
        )
    }

    /**
     * Runs the interceptors in list order, each receiving the previous one's output. The first
     * null drops the record and skips the remaining interceptors. For example, with interceptors A
     * and B, if A returns null then B never runs.
     */
    private fun applyInterceptors(data: FrogData): FrogData? {
        var frogData = data
        for (interceptor in interceptors) {
            frogData = interceptor.intercept(frogData) ?: return null
        }
        return frogData
    }

    init {
        // A null answer from ProcessUtils is treated as the main process.
        mainProcess = ProcessUtils.isMainProcess(application) ?: true
        scope.launch {
            mutex.withLock {
                seqIdGenerator = SnowflakeIdGenerator(clock, 0, 0)
                if (mainProcess) {
                    dispatcher = createDispatcherInstance(clock, appId, appToken, isProduction, config)
                    sessionManager = SessionManager(config.sessionIdProvider()).apply {
                        beginSession("Frog")
                    }
                    FrogProcessHooks.onInit(application, productId, channel)
                } else {
                    bindService(application)
                }
                // In a secondary process this line is reached only after bindService resumes,
                // which happens on the first onServiceConnected.
                initialized.set(true)
                onComplete()
            }
            // Runs outside the lock, so dispose can acquire the mutex while this loop keeps
            // running.
            handleActions()
        }
    }

    private suspend fun handleActions() {
        // Suspends until the next action arrives. No code in this class closes the channel, so the
        // loop keeps waiting for more actions.
        for (action in actions) {
            when (action) {
                Action.FlushAction -> flush()
                is Action.SendData -> logData(action.data)
            }
        }
    }

    fun isInitialized() = initialized.get()

    /**
     * The client time is taken when enqueue is called, not when the consumer loop later processes
     * the record.
     */
    fun enqueue(data: FrogData) {
        data.apply {
            // set client time and sequence id
            clientTimestamp = clock.now()
            serverTimestamp = seqIdGenerator.next()
        }.also { actions.trySend(Action.SendData(it)) }
    }

    /**
     * Runs on the consumer coroutine, so records reach the dispatcher or the remote service in the
     * order they were enqueued.
     */
    private fun logData(data: FrogData) {
        if (mainProcess) {
            FrogDebugLogger.info("Send data to dispatcher.") { appendData(data) }
            sendDataToDispatcher(data)
            // In a test build with debug on, every event is flushed at once so it is sent
            // without waiting for a batch.
            if (!isProduction && Frog.debugEnabled) {
                dispatcher.requestCacheUpload()
            }
        } else {
            FrogDebugLogger.info("Send data to main process.") { appendData(data) }
            // If no service is connected, the record is logged as an error and not delivered.
            remoteService?.logEvent(data) ?: FrogDebugLogger.error("Log failed! Can not connect FrogService in main process") { appendData(data) }
        }
    }

    private fun sendDataToDispatcher(data: FrogData) {
        // The header is filled before the interceptors run, so they see and may change the
        // completed fields.
        fillDataHeader(data)
        val result = applyInterceptors(data)
        if (result == null) {
            FrogDebugLogger.info("Data is dropped according to interceptor logic") { appendData(data) }
            return
        }
        dispatcher.addData(result.toProto())
    }

    /**
     * Calling flush directly bypasses the queue. requestFlush goes through the queue, so the
     * upload comes after records enqueued earlier.
     */
    fun flush() {
        if (mainProcess) {
            dispatcher.requestCacheUpload()
        } else {
            remoteService?.flush()
        }
    }

    fun beginSession(sessionName: String) {
        // Also reached after dispose clears the flag, so late calls only log a warning.
        if(!initialized.get()){
            FrogDebugLogger.warning("Begin session failed! Frog has not initialized.")
            return
        }
        if (mainProcess) {
            sessionManager?.beginSession(sessionName)
        } else {
            remoteService?.setUserId(sessionName)
        }
    }

    fun endSession(sessionName: String) {
        if(!initialized.get()){
            FrogDebugLogger.warning("End session failed! Frog has not initialized.")
            return
        }
        if (mainProcess) {
            sessionManager?.endSession(sessionName)
        } else {
            remoteService?.setDeviceId(sessionName)
        }
    }

    /**
     * Suspends the init coroutine until the service connects. If a disconnect arrives before the
     * first connection, the continuation is cancelled. Init then ends with a
     * CancellationException, initialized stays false, and handleActions never starts.
     */
    private suspend fun bindService(application: Application) = suspendCancellableCoroutine<Unit> { continuation ->
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                remoteService = IFrogClient.Stub.asInterface(service)
                // the service may reconnect after the first connection has already resumed
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                remoteService = null
                // After the continuation has already resumed, this cancel has no effect, and only
                // remoteService is cleared.
                continuation.cancel()
            }
        }.also { sc ->
            application.bindService(
                Intent(application, FrogService::class.java),
                sc,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    /**
     * Does nothing when no connection was ever created.
     */
    private fun unbindService(application: Application) = serviceConnection?.let {
        application.unbindService(it)
    }

    /**
     * Overwrites the record's header fields from the current deviceInfo. sequence falls back to 0
     * when there is no provider or the provider returns null.
     */
    private fun fillDataHeader(data: FrogData) {
        data.apply {
            deviceId = deviceInfo.deviceId
            platformType = deviceInfo.platformType
            sequence = sessionIdProvider?.invoke() ?: 0
            action = deviceInfo.action
            channel = deviceInfo.channel
            category = userId
            label = deviceInfo.label
            net = deviceInfo.net
            referrer = deviceInfo.referrer
            latitude = deviceInfo.location.latitude
            longitude = deviceInfo.location.longitude
            accuracy = deviceInfo.location.accuracy
            title = deviceInfo.title
            source = deviceInfo.source
            value = deviceInfo.value
            retryCount = productId
            sessionIds = sessionManager?.sessionIds()
        }
    }

    /**
     * Goes through the queue, unlike flush, so it keeps its order relative to pending SendData
     * actions.
     */
    fun requestFlush() {
        FrogDebugLogger.info("Flush.")
        actions.trySend(Action.FlushAction)
    }

    /**
     * Runs asynchronously and waits for init's lock. The flag is cleared first, so session calls
     * made afterwards are rejected with a warning.
     */
    fun dispose() {
        scope.launch {
            mutex.withLock {
                initialized.set(false)
                if (mainProcess) {
                    FrogProcessHooks.onDispose(application)
                    deviceInfo.release()
                    dispatcher.stop()
                } else {
                    unbindService(application)
                }
            }
        }
    }
}
