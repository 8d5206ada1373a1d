/*
 * A process-wide logging entry point that wraps a single FrogInner. Until init creates that
 * instance and its callback drains FrogStash, log keeps up to 20 records in the stash. After that,
 * records go straight to the inner queue. Session, flush and debug calls only delegate to the
 * inner instance, and before init they write a debug message instead.
 */
package com.bramenia.android.frog

import android.app.Application
import android.os.RemoteException
import com.bramenia.android.frog.model.FrogData
import com.bramenia.android.frog.utils.FrogDebugLogger
import unnamed.CacheConfig
import unnamed.Clock

object Frog {

    /**
     * Volatile so the unsynchronized null checks here see an instance that another thread has
     * published.
     */
    @Volatile
    private var inner: FrogInner? = null

    /**
     * 调试开关，设置为 true 时会立即调用 [flush]
     */
    var debugEnabled: Boolean = false
        set(v) {
            field = v
            // Turning debugging on requests a flush at once; before init that only writes a debug
            // message.
            if (v) {
                flush()
            }
        }

    /**
     * With capacity 20, a 21st record stashed before init pushes out the oldest one.
     */
    private val stash = FrogStash(20)

    /**
     * 初始化
     *
     * Frog 初始化完毕之前，[log] 进来的数据不会立即刷新，缓存在内存中，
     * 初始化完毕之后，会统一将所有的数据写进缓存
     */
    @JvmStatic
    fun init(
        application: Application,
        clock: Clock,
        appId: String,
        appToken: String,
        mainProcess: Boolean,
        isProduction: Boolean,
        userIdProvider: (() -> Int?)? = null,
        flushInterval: Int = 0,
        productId: String? = null,
        channel: String? = null,
        deviceInfo: DeviceInfo = DeviceInfo(application),
        config: CacheConfig = CacheConfig()
    ) {
        // Double-checked locking: the outer check skips the lock once an instance exists, and the
        // inner check stops two racing threads from both building a FrogInner.
        if (inner == null) {
            synchronized(this) {
                if (inner == null) {
                    // productId is parsed to an Int, so "12" becomes 12 while null or text such as
                    // "abc" becomes 0.
                    inner = FrogInner(
                        application,
                        clock,
                        appId,
                        appToken,
                        isProduction,
                        encrypted = false,
                        sessionIdProvider = userIdProvider,
                        productId = productId?.toIntOrNull() ?: 0,
                        channel = channel,
                        userId = null,
                        deviceInfo,
                        config
                    ) {
                        // Moves every stashed record into the inner queue; drain then marks the
                        // stash initialized, so later log calls no longer stash.
                        stash.drain { items ->
                            items.forEach {
                                inner?.enqueue(it)
                            }
                        }
                    }
                    // Returning here means only repeat calls reach the already-initialized
                    // message.
                    return
                }
            }
        }
        FrogDebugLogger.info("Frog has already initialized!")
    }

    /**
     * 开始一个 Session
     */
    @JvmStatic
    @Throws(RemoteException::class)
    fun beginSession(sessionId: String) {
        // Sessions are forwarded only after init; earlier calls are dropped with a debug message,
        // not queued.
        if (inner != null) {
            inner?.beginSession(sessionId)
        } else {
            FrogDebugLogger.info("Begin session" + " failed! Frog has not initialized.")
        }
    }

    /**
     * 结束一个 Session
     */
    @JvmStatic
    @Throws(RemoteException::class)
    fun endSession(sessionId: String) {
        if (inner != null) {
            inner?.endSession(sessionId)
        } else {
            FrogDebugLogger.info("End session" + " failed! Frog has not initialized.")
        }
    }

    /**
     * 强制刷新
     */
    @JvmStatic
    fun flush() {
        if (inner != null) {
            inner?.requestFlush()
        } else {
            FrogDebugLogger.info("Flush" + " failed! Frog has not initialized.")
        }
    }

    /**
     * 写入一条数据
     */
    @JvmStatic
    fun log(data: FrogData) {
        FrogDebugLogger.info("Log raw data.") { appendData(data) }
        // An initialized inner bypasses the stash. Otherwise stashData returns true while the
        // stash still accepts records, and the record waits for the drain. Once the stash has been
        // drained, it returns false and the record is enqueued directly.
        if (inner?.isInitialized() == true || !stash.stashData(data)) {
            inner?.enqueue(data)
        }
    }
}
