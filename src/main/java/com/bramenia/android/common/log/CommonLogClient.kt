package com.bramenia.android.common.log

import android.content.Context
import com.bramenia.android.common.log.dispatch.CommonLogDispatcher
import com.bramenia.android.common.log.offline.OfflineStorage
import com.bramenia.android.common.log.persist.CommonLogPersister
import com.bramenia.android.common.log.proto.CommonLogProto
import com.bramenia.android.common.log.upload.CommonLogUploader
import com.bramenia.android.common.log.utils.RequestCommonParams
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.sync.Mutex
import unnamed.ByteBufferStream
import unnamed.CommonState
import unnamed.Observable

/**
 * The Clog client: [init] wires the pipeline, [log] hands a log to it. A sent (offline) log goes to
 * the dated offline file, any other one to the dispatcher that uploads it; before init both are dropped.
 */
object CommonLogClient {
    private const val SDK_VERSION = "2.9.0"

    internal class Sequence {
        private val last = AtomicLong()

        fun next(): Long = last.incrementAndGet()
    }

    internal class DeviceInfo {
        val body: CommonLogProto.DeviceInfo
            get() = CommonLogProto.DeviceInfo.newBuilder().setTimestamp(System.currentTimeMillis()).build()
    }

    internal val sequence = Sequence()
    internal val deviceInfo = DeviceInfo()
    internal val persisterMutex = Mutex()
    internal val running = AtomicBoolean(false)

    @Volatile
    internal var dispatcher: CommonLogDispatcher? = null

    @Volatile
    private var offlineStorage: OfflineStorage? = null

    /**
     * Builds the pipeline once; [host] picks the upload host, from the online or the test hosts.
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        enableOnlineLog: Boolean,
        commonStateObservable: Observable<CommonState>,
        host: CommonLogHost = CommonLogHost()
    ) {
        if (!running.compareAndSet(false, true)) return
        val params = RequestCommonParams(commonStateObservable, SDK_VERSION)
        val uploader = CommonLogUploader(host.getStreamUrl(context, enableOnlineLog, params))
        val persister = CommonLogPersister(context, enableOnlineLog)
        offlineStorage = OfflineStorage(context)
        dispatcher = CommonLogDispatcher(ByteBufferStream(defaultConfig.cacheSize), uploader, persister, commonStateObservable)
    }

    @JvmStatic
    fun log(log: CommonLog) {
        if (log.isSent()) offlineStorage?.add(log) else dispatcher?.enqueueLog(log)
    }
}
