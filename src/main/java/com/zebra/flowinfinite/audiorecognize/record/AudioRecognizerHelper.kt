/*
 * Runs a background thread that polls an AudioSource for chunks while a sending flag is set, and
 * coordinates shutting it down. start records the recognizer type, raises the flag and spawns the
 * thread. stop lowers the flag, enqueues a marker and waits up to four seconds for the thread to
 * finish. cancel also marks the helper cancelled and then closes and clears the held socket. The
 * flags are atomics because the worker thread reads them while callers on other threads write
 * them.
 */
package com.zebra.flowinfinite.audiorecognize.record

import android.os.Handler
import android.os.Looper

import com.vallenix.android.zebraenglish.record.websocket.data.BaseUpstreamMessage

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.concurrent.thread

import unnamed.AudioSource
import unnamed.Logger
import unnamed.RecognizeSocket

class AudioRecognizerHelper() {
    var sending: AtomicBoolean = AtomicBoolean(false)

    private var senderThread: Thread? = null
    var cancelled: AtomicBoolean = AtomicBoolean(false)
    var closed: AtomicBoolean = AtomicBoolean(false)
    var ready = AtomicBoolean(false)
    var audioDataRef: AtomicReference<AudioSource> = AtomicReference()
    private var socketRef: AtomicReference<RecognizeSocket?> = AtomicReference()
    private var recognizerType: AtomicReference<RecognizerType> = AtomicReference(RecognizerType.AITalk)

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Holds at most 10 markers. start clears it before each run so a marker left by an earlier
     * stop does not carry over.
     */
    private val sendQueue = ArrayBlockingQueue<Unit>(10)

    fun cancel() {
        Logger.tag("zb_recognize_h").log("cancel")
        cancelled.set(true)
        // stop runs before the socket is closed, so the worker has ended, or its four-second wait
        // has passed, by the time the socket reference is cleared.
        stop()
        closeSocket()
    }

    fun closeSocket() {
        val socket = socketRef.get()
        Logger.tag("zb_recognize_h").log("closeSocket $socket")
        socket?.close()
        // Clearing the reference means a repeated call logs null and skips close.
        socketRef.set(null)
    }


    private fun runSendAudio(message: BaseUpstreamMessage) {
        Logger.tag("zb_recognize_h").log("runSendAudio")
        // The flag is checked again after an empty poll, so a stop that happens during the sleep
        // ends the loop within about 20 ms.
        while (sending.get()) {
            val chunk = audioDataRef.get()?.nextChunk()
            val data = chunk?.toBytes()

            if (chunk == null || data == null) {
                if (sending.get()) {
                    // 无数据，20ms 轮询
                    try {
                        Thread.sleep(20)
                    } catch (e: InterruptedException) {
                        Logger.tag("zb_recognize_h").logError(e)
                    }
                } else {
                    // 没数据且已停止，退出循环
                    break
                }
                // 继续 while，等待新的数据
                continue
            }

        }

    }

    fun start(message: BaseUpstreamMessage, recognizeType: RecognizerType) {
        recognizerType.set(recognizeType)
        sendQueue.clear()
        sending.set(true)
        // The thread is kept so stop can join it.
        senderThread = thread(name = "ZBAudioRecognizerHelper") { runSendAudio(message) }
    }

    fun stop()  {
        Logger.tag("zb_recognize_h").log("AudioRecognizerHelper stop, sending: ${sending.get()}")
        // Returns early when not sending, so repeated stop or cancel calls do nothing beyond
        // logging.
        if (sending.get().not()) return
        // 结束循环
        sending.set(false)
        // 给发送线程发空消息
        sendQueue.put(Unit)

        val sender = senderThread
        if (sender != null) {
            try {
                // Waits at most 4000 ms; the reference is cleared afterwards even if the thread is
                // still running.
                sender.join(4 * 1000L)
            } catch (e: InterruptedException) {
                Logger.tag("zb_recognize_h").logError(e)
            }
            senderThread = null
        }
    }
}
