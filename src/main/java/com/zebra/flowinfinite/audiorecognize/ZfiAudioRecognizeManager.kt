/*
 * Drives a native poetry-recitation recognition engine from coroutines: a resource is built from a
 * path, a handle is built from that resource, and each recording session starts the handle,
 * streams audio chunks into it, polls it for integer results and then ends it. The public entry
 * points each launch on a single record thread and hold recordMutex, so they run one at a time in
 * call order, while every native call on the resource or handle runs on a separate single work
 * thread. The shared flag paused is written only on the work thread and gates both chunk
 * forwarding and result polling. initAudioRecognizer must run before startRecord, since the other
 * entry points return early while any of the three ids is -1, and stopRecord resets all three.
 */
package com.zebra.flowinfinite.audiorecognize

import com.zebra.flowinfinite.audiorecognize.record.RecognizeAudioManager
import com.zebra.flowinfinite.audiorecognize.record.RecognizerType
import com.zebra.flowinfinite.audiorecognize.record.data.ChinesePoetryReciteDownstreamMessage
import com.zebra.flowinfinite.audiorecognize.zfirecord.ZfiRecordRecognizerConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.random.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.Channel
import unnamed.Logger
import unnamed.PoetryReciteInternalRecognizer
import unnamed.PoetryReciteParams
import unnamed.RecognizerHolder

object ZfiAudioRecognizeManager {

    /**
     * The returned value becomes resourcePointer, and a handle is later created from it; the
     * object treats -1 as meaning nothing has been created yet.
     */
    external fun apiCreatePoetryResource(path: String, resourceDirPath: String): Long

    external fun apiDestroyPoetryResource(resourcePointer: Long)

    external fun apiCreatePoetryHandle(resourcePointer: Long): Long

    external fun apiDestroyPoetryHandle(handlePointer: Long)

    external fun stringFromJNI(): String

    /**
     * 设置等
     */
    external fun apiStartPoetryHandle(
        handlePointer: Long,
        poetryId: Int,
        originContent: String,
        originWordIndex: Int
    ): Int

    /**
     * 读取音频
     */
    external fun apiProcessPoetryHandle(
        handlePointer: Long,
        data: ByteArray,
        size: Int
    ): Int

    /**
     * 获取内容
     */
    external fun apiGetPoetryResult(handlePointer: Long): IntArray

    /**
     * 结束
     */
    external fun apiEndPoetryHandle(handlePointer: Long): Int

    private val scope = GlobalScope
    /**
     * All native calls on the engine, and all writes to paused, go through this one thread, so
     * they never overlap and run in the order they were queued.
     */
    private val workDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val recordDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Held for the whole of an entry point, so the next one does not run at its suspension points.
     */
    private val recordMutex = Mutex()

    /**
     * Runs on first access to the object, before any external function can be called.
     */
    init {
        // 加载 libzfiaudiorecognize.so 库文件
        System.loadLibrary("zfiaudiorecognize")
    }

    @Volatile
    private var resourcePointer: Long = -1

    @Volatile
    private var handlePointer: Long = -1

    private var resultGetterJob: Job? = null

    /**
     * Counts starts since the last end, so that endHandle calls apiEndPoetryHandle only when a
     * session is open. For example, start, pause, pause gives one end call, because the second
     * pause returns early on paused.
     */
    @Volatile
    private var recordCount: Int = 0

    /**
     * Because it is set to true on the work thread, any audio chunk or poll queued behind a pause
     * or stop block sees true and skips the destroyed or ended handle.
     */
    @Volatile
    private var paused = false

    private fun handleIds() = listOf(recognizerId, resourcePointer, handlePointer)

    private fun List<Long>.containsUnset() = contains(-1L)

    /**
     * This is true when the recognizer, resource or handle id is still -1, meaning not yet created
     * or already released.
     */
    private fun ZfiAudioRecognizeManager.isAnyHandleUnset() = handleIds().containsUnset()

    /**
     * Each piece is created only while its id is -1, so calling this again without update changes
     * nothing. The resource is created before the handle because the handle is built from it.
     */
    fun initAudioRecognizer(zfiRecordRecognizerConfig: ZfiRecordRecognizerConfig) =
        ZfiAudioRecognizeManager.scope.launch(recordDispatcher) { recordMutex.withLock {
            // On update, a recording in progress stops first; then the handle is destroyed before
            // the resource it was created from, and the recognizer is rebuilt against the new handle.
            if (zfiRecordRecognizerConfig.update) {
                recognizers[recognizerId]?.manager()?.stop()
                ZfiAudioRecognizeManager.stopRecordResultGetterJob()
                withContext(workDispatcher) {
                    paused = true
                    ZfiAudioRecognizeManager.destroyHandle()
                    ZfiAudioRecognizeManager.destroyResource()
                }
                ZfiAudioRecognizeManager.releaseRecognizer()
            }
            withContext(workDispatcher) {
                if (resourcePointer == -1L) {
                    resourcePointer =
                        ZfiAudioRecognizeManager.apiCreatePoetryResource(
                            zfiRecordRecognizerConfig.path,
                            zfiRecordRecognizerConfig.dirPath
                        )
                }
                if (handlePointer == -1L) {
                    handlePointer = ZfiAudioRecognizeManager.apiCreatePoetryHandle(resourcePointer)
                }
            }
            if (recognizerId == -1L) {
                recognizerId = ZfiAudioRecognizeManager.createRecognizer(handlePointer)
            }
        } }

    private fun destroyHandle() {
        if (handlePointer != -1L) {
            apiDestroyPoetryHandle(handlePointer)
            handlePointer = -1L
        }
    }

    private fun destroyResource() {
        if (resourcePointer != -1L) {
            apiDestroyPoetryResource(resourcePointer)
            resourcePointer = -1L
        }
    }

    /**
     * The parameter shadows the field. The recordCount check makes a second end without a new
     * start a no-op.
     */
    private fun endHandle(handlePointer: Long) {
        if (recordCount == 0) return
        recordCount = 0
        apiEndPoetryHandle(handlePointer)
    }

    /**
     * Stops the recorder and polling and ends the native session, but keeps the handle and
     * resource, so a later startRecord can reuse them.
     */
    fun pauseRecord() = ZfiAudioRecognizeManager.scope.launch(recordDispatcher) { recordMutex.withLock {
        if (isAnyHandleUnset()) return@launch
        if (paused) return@launch
        recognizers[recognizerId]?.manager()?.stop()
        stopRecordResultGetterJob()
        withContext(workDispatcher) {
            paused = true
            ZfiAudioRecognizeManager.endHandle(handlePointer)
        }
    } }

    fun startRecord(
        poetryId: Int,
        poetryPronunciation: String,
        audioKey: String,
        resume: Boolean,
        poetryReciteParams: PoetryReciteParams
    ) = ZfiAudioRecognizeManager.scope.launch(recordDispatcher) { recordMutex.withLock {
        if (isAnyHandleUnset()) return@launch
        val recognizer = recognizers[recognizerId] ?: return@launch
        val audioRecognizer = recognizer.manager()
        // The handle is captured once, so the start call and the polling loop both use the value
        // that held when this session began.
        val handle = handlePointer
        recordCount++
        withContext(workDispatcher) {
            paused = false
            apiStartPoetryHandle(handle, poetryId, poetryPronunciation, poetryReciteParams.originWordIndex())
        }
        audioRecognizer.startRecording(audioKey, "", resume, false)
        audioRecognizer.startRecognize(poetryPronunciation, poetryReciteParams, null)
        // This is launched as a child of the entry-point coroutine, so the Job returned by
        // startRecord stays active until polling ends, even though the mutex is released as soon
        // as the block returns.
        resultGetterJob = launch(workDispatcher) {
            if (paused) return@launch
            // With the 200 ms delays, the engine is polled about five times a second, and empty
            // result arrays are not sent.
            delay(200)
            // 轮询识别结果，直到暂停或停止
            while (!paused) {
                val result: IntArray = apiGetPoetryResult(handle)
                if (result.isNotEmpty()) {
                    Logger.tag("debug_on")
                        .debug(
                            "ZfiAudioRecognizeManager createAudioRecognizer: result ${result.joinToString()}"
                        )
                    Channel.getChineseReciteChannel()?.sendRecognizeResult(result)
                }
                // This second check lets a pause that lands during the send exit without waiting
                // through another delay.
                if (paused) return@launch
                delay(200)
            }
        }
    } }

    /**
     * This is a full teardown: the session is ended before the handle is destroyed, and the handle
     * is destroyed before the resource. The recorder is stopped here only if a pause has not
     * already stopped it. Afterwards initAudioRecognizer must run again before any new recording.
     */
    fun stopRecord() = ZfiAudioRecognizeManager.scope.launch(recordDispatcher) { recordMutex.withLock {
        if (ZfiAudioRecognizeManager.isAnyHandleUnset()) return@launch
        val recognizer = recognizers[recognizerId]
        if (!paused) {
            recognizer?.manager()?.stop()
        }
        withContext(workDispatcher) {
            paused = true
            ZfiAudioRecognizeManager.endHandle(handlePointer)
            ZfiAudioRecognizeManager.destroyHandle()
            ZfiAudioRecognizeManager.destroyResource()
        }
        ZfiAudioRecognizeManager.stopRecordResultGetterJob()
        recognizer?.manager()?.cancelRecognition()
        ZfiAudioRecognizeManager.releaseRecognizer()
    } }

    /**
     * cancelAndJoin waits for the polling coroutine to finish, so no poll is still running when
     * the caller moves on to destroy or recreate the handle.
     */
    private suspend fun stopRecordResultGetterJob() {
        resultGetterJob?.let {
            it.cancelAndJoin()
            resultGetterJob = null
        }
    }

    @Volatile
    private var recognizerId = -1L
    /**
     * Holders are keyed by a random id, and only the entry under recognizerId is ever looked up.
     */
    private val recognizers = ConcurrentHashMap<Long, RecognizerHolder>()

    /**
     * The audio callback keeps the handle pointer passed in here. For that reason, an update in
     * initAudioRecognizer releases the recognizer and creates a new one bound to the new handle.
     */
    private fun ZfiAudioRecognizeManager.createRecognizer(handlePointer: Long): Long {
        val id = Random.nextLong()
        val audioRecognizer =
            RecognizeAudioManager<PoetryReciteParams, ChinesePoetryReciteDownstreamMessage>(
                RecognizerType.ChinesePoetryRecite,
                { PoetryReciteInternalRecognizer() },
                { data, size ->
                    // The recorder reuses its array for the next read, so the engine gets a copy.
                    val chunk = data.copyOf(size)
                    // Each chunk is queued on the work thread, so it is processed in order with
                    // the start, end and destroy calls.
                    scope.launch(workDispatcher) {
                        if (paused) return@launch
                        apiProcessPoetryHandle(handlePointer, chunk, size)
                    }
                }
            )
        recognizers[id] = RecognizerHolder(audioRecognizer)
        return id
    }

    /**
     * This does nothing when no recognizer is registered. Otherwise it drops the holder and marks
     * the id as unset, so the entry points return early until init runs again.
     */
    private fun ZfiAudioRecognizeManager.releaseRecognizer() {
        recognizerId.takeIf { it != -1L }?.let { id ->
            recognizers.remove(id)
            recognizerId = -1
        }
    }
}
