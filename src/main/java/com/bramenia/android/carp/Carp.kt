/*
 * Collects log records, stamps each with a sequence id and the current time, and queues them to a
 * dispatcher that works with a local store, an uploader and a persister. init must run first:
 * under a mutex it waits for the first common state to get the product and device ids, builds
 * these parts, and only then marks Carp initialized. log runs on a background scope and drops
 * records until that point.
 */
package com.bramenia.android.carp

import android.content.Context
import com.bramenia.android.carp.dispatcher.CarpDispatcher
import com.bramenia.android.carp.persist.CarpPersister
import com.bramenia.android.carp.upload.CarpUploader
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.CarpLog
import unnamed.Clock
import unnamed.CommonState
import unnamed.DebugLogger
import unnamed.DefaultSeqIdGenerator
import unnamed.EntryStoreFactory
import unnamed.LogFilter
import unnamed.Observable
import unnamed.RequestCommonParams
import unnamed.SeqIdGenerator

internal object Carp {

    private lateinit var clock: Clock
    private lateinit var dispatcher: CarpDispatcher
    private lateinit var seqIdGenerator: SeqIdGenerator
    private val scope = CoroutineScope(Dispatchers.Default)
    private val initMutex = Mutex()
    private var initialized = AtomicBoolean(false)
    /**
     * While true, a log passes only if a filter is set and that filter accepts the log's key.
     */
    private val filterEnabled = AtomicBoolean(false)
    private var filter: LogFilter? = null

    @JvmStatic
    fun log(log: CarpLog) {
        scope.launch {
            if (!initialized.get()) {
                DebugLogger.log("Carp is not initialized yet!")
                return@launch
            }
            // With filtering on, only logs accepted by a filter are dispatched
            if (filterEnabled.get() && filter?.accept(log.key()) != true) {
                return@launch
            }
            val seqId = seqIdGenerator.next()
            val now = clock.now()
            val entry = log.toEntry(seqId, now)
            dispatcher.enqueueEntry(entry)
        }
    }

    private class StateCallback(
        private val cont: Continuation<Pair<Int, String>>,
        private val observable: Observable<CommonState>
    ) : (CommonState) -> Unit {
        override fun invoke(state: CommonState) {
            // Removing itself first keeps later states from resuming the same continuation a
            // second time, which would throw.
            observable.removeObserver(this)
            cont.resume(state.hostProductId to state.deviceId)
        }
    }

    suspend fun awaitInitState(
        observable: Observable<CommonState>
    ): Pair<Int, String> = suspendCoroutine { cont ->
        observable.addObserver(StateCallback(cont, observable))
    }

    fun init(
        clock: Clock,
        context: Context,
        isOnline: Boolean,
        observable: Observable<CommonState>
    ) {
        scope.launch {
            // The lock makes concurrent init calls run one after another, so only the first one
            // builds the components; the lock stays held while awaiting state.
            initMutex.withLock {
                if (initialized.get()) {
                    DebugLogger.log("Carp had already initialized!")
                    return@launch
                }

                this@Carp.clock = clock

                // The store capacity comes from config, which is currently the 1024000-byte batch
                // size.
                val local = EntryStoreFactory.create(context, isOnline, config.storeCapacity())
                val (productId, deviceId) = awaitInitState(observable)
                val requestCommonParams = RequestCommonParams(productId, deviceId, "1.4.1")
                val network = CarpUploader(
                    CarpHost.getServiceUrl(
                        context,
                        isOnline,
                        requestCommonParams
                    )
                )
                val database = CarpPersister(context, isOnline)
                // Reuses the store as the id source when it can generate sequence ids itself.
                seqIdGenerator = if (local is SeqIdGenerator) local else DefaultSeqIdGenerator()
                dispatcher = CarpDispatcher(local, network, database, observable)
                // Set last, after every lateinit field is assigned, so log never reads an
                // unassigned one.
                initialized.set(true)
            }
        }
    }
}
