/*
 * Buffers log entries into a byte store, starting each batch with a header built from the latest
 * common state, and uploads drained batches. Failed uploads are saved to a persister and retried
 * later. Entries, header changes and flushes all pass through one channel, which a single
 * coroutine in processCache reads, so store writes and header swaps happen one at a time. A daemon
 * timer sends a flush every timerPeriod and retries persisted batches every uploadInterval. A
 * mutex serialises saving failures against loading and deleting pending batches. On construction,
 * persisted data older than the retention cutoff is deleted.
 */
package com.bramenia.android.carp.dispatcher

import com.bramenia.android.carp.config
import com.bramenia.android.carp.persist.CarpPersister
import com.bramenia.android.carp.proto.CarpProto.Entry
import com.bramenia.android.carp.utils.toCarpByteArray
import com.bramenia.android.common.log.dispatch.Uploader
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.CarpEntryHolder
import unnamed.CarpHeaders
import unnamed.CarpState
import unnamed.CommonState
import unnamed.FlushAction
import unnamed.HeaderAction
import unnamed.LogStore
import unnamed.Observable

internal class CarpDispatcher(
        private val store: LogStore,
        private val uploader: Uploader,
        private val persister: CarpPersister,
        commonStateObservable: Observable<CommonState>
) : CoroutineScope by CoroutineScope(Dispatchers.Default) {

    /**
     * Set directly from the first observed common state; after that it is replaced only by
     * updateHeader inside the channel consumer.
     */
    private lateinit var currentHeader: ByteArray

    private val timer = Timer("CarpTimer", true)
    private val channel by lazy { Channel<CarpState>() }
    private val persisterMutex by lazy { Mutex() }
    /**
     * Set by updateHeader so the next entry written is preceded by the new header even when the
     * store still holds data; cleared once that header is written.
     */
    private var isTheFirstLogAfterHeaderUpdated = false

    init {
        cleanData()
        commonStateObservable.addObserver { commonState ->
            if (!this::currentHeader.isInitialized) {
                currentHeader = CarpHeaders.build(commonState)
            } else {
                sendToChannel(HeaderAction(commonState = commonState))
            }
        }
        // The first flush fires immediately with delay 0, then every timerPeriod.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                sendToChannel(FlushAction)
            }
        }, 0L, config.timerPeriod)

        // The persister retry waits one full uploadInterval before its first run.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                uploadFromPersister()
            }
        }, config.uploadInterval, config.uploadInterval)

        processCache()
    }

    fun enqueueEntry(entry: Entry) {
        sendToChannel(CarpEntryHolder(entry))
    }

    private suspend fun addLog(entry: Entry) = withContext(Dispatchers.Default) {
        val needHeader = isTheFirstLogAfterHeaderUpdated || store.isEmpty()
        if (needHeader) {
            val logData = entry.toCarpByteArray()
            // Example: a 40-byte header plus a 100-byte entry needs 140 bytes; if the store lacks
            // that space it is drained and uploaded first, so header and entry land together in
            // the next batch.
            if (!store.hasSpace(currentHeader.size + logData.size)) {
                uploadStoredData()
            }
            store.write(currentHeader)
            store.write(logData)
            isTheFirstLogAfterHeaderUpdated = false
        } else {
            val logData = entry.toCarpByteArray()
            if (!store.hasSpace(logData.size)) {
                uploadStoredData()
                // Draining leaves the new batch without a header, so it is written again before
                // the entry.
                store.write(currentHeader)
            }
            store.write(logData)
        }
    }

    private fun cleanData() = launch(Dispatchers.IO) {
        persister.deleteBefore(DateHelper.startOfDayOffset(-config.retentionMillis))
    }

    private fun processCache() = launch {
        // As the only reader, this loop handles actions strictly one after another until the
        // channel closes.
        for (action in channel) {
            when (action) {
                is HeaderAction -> updateHeader(action.commonState)
                is CarpEntryHolder -> addLog(action.entry)
                FlushAction -> uploadStoredData()
            }
        }
    }

    private fun sendToChannel(action: CarpState) = launch {
        channel.send(action)
    }

    private fun uploadStoredData() {
        val data = store.drain()
        // A null drain result launches no upload.
        if (data != null) {
            uploadCachedData(data)
        }
    }

    private suspend fun updateHeader(commonState: CommonState) = withContext(Dispatchers.Default) {
        currentHeader = CarpHeaders.build(commonState)
        isTheFirstLogAfterHeaderUpdated = true
    }

    /**
     * 如果上传失败，走到持久化逻辑中
     */
    private fun uploadCachedData(data: ByteArray) = launch(Dispatchers.IO) {
        val result = uploader.upload(data)
        // Only FAIL is persisted; SUCCESS and ERROR drop the batch.
        if (result == Uploader.Result.FAIL) {
            persisterMutex.withLock {
                persister.save(data)
            }
        }
    }

    private fun uploadFromPersister() = launch(Dispatchers.IO) {
        // Loading happens under the lock so a concurrent save cannot interleave; the upload itself
        // runs outside it.
        val (data, entries) = persisterMutex.withLock {
            persister.loadPending(config.batchLimit, config.batchSize)
        }
        if (data == null) {
            return@launch
        }
        val uploadResult = uploader.upload(data)
        // FAIL leaves the entries in place, so the next timer tick retries them.
        if (uploadResult == Uploader.Result.SUCCESS || uploadResult == Uploader.Result.ERROR) {
            persisterMutex.withLock {
                persister.deleteEntries(entries)
            }
        }
    }

    companion object DateHelper {
        /**
         * Shifts the current time by offsetMillis, then truncates to local midnight; e.g. an
         * offset of -86,400,000 at 15:30 yields 00:00 of the previous day.
         */
        fun startOfDayOffset(offsetMillis: Long): Long =
                Calendar.getInstance().apply {
                    timeInMillis += offsetMillis
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.timeInMillis
    }
}
