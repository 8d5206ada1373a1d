/*
 * Turns frog tracking events into readable text and writes it through a replaceable Logger, but
 * only while enabled is true. Each level method passes its Logger function to log, which runs the
 * optional Builder block first. If the Builder reports that events were appended but none matched
 * the URL filters, the message is dropped. Builder collects matching events in body and stack
 * traces in errors, creating each only when first used. Builder reads the shared filters and
 * verbose settings at append time, and a null filters list lets every URL through.
 */
package com.bramenia.android.frog.utils

import android.util.Log
import com.bramenia.android.frog.model.FrogData
import com.bramenia.android.frog.model.FrogPacket
import com.bramenia.android.frog.proto.FrogProto
import unnamed.DefaultLogger
import unnamed.Logger

object FrogDebugLogger {
    var enabled: Boolean = false
    var verbose: Boolean = false
    var filters: List<String>? = null
    var logger: Logger = DefaultLogger()

    fun error(message: String, block: (Builder.() -> Unit)? = null) {
        log(logger::error, message, block)
    }

    fun info(message: String, block: (Builder.() -> Unit)? = null) {
        log(logger::info, message, block)
    }

    fun warning(message: String, block: (Builder.() -> Unit)? = null) {
        log(logger::warning, message, block)
    }

    private fun log(output: (String) -> Unit, message: String, block: (Builder.() -> Unit)?) {
        if (!enabled) return
        // With no block the pair is false to null, so the message is printed alone.
        val (filtered, result) = block?.run {
            val builder = Builder()
            builder.block()
            builder.build()
        } ?: (false to null)

        // This also drops any appended errors, because they are only kept when the whole message
        // is printed.
        if (filtered) return

        // A block that appends nothing still gives an empty string, not null, so the output
        // becomes the message followed by a trailing newline.
        output(listOfNotNull(message, result).joinToString("\n"))
    }

    class Builder {
        private var body: StringBuilder? = null
        private var errors: StringBuilder? = null
        private var hasContent = false

        fun build(): Pair<Boolean, String> {
            // Content was added but none of it passed the filters
            val filtered = hasContent && body == null
            // Events come first and stack traces follow them.
            val output = listOfNotNull(body, errors).joinToString("")
            return filtered to output
        }

        fun appendData(data: FrogData) {
            hasContent = true

            // The check is true when filters is null or lists the URL; it is false only when a
            // list exists without it.
            if (filters?.contains(data.url) != false) {
                getBody().append(toReadable(data.toProto())).append("\n")
            }
        }

        private fun getBody(): StringBuilder {
            if (body == null) {
                body = StringBuilder()
            }
            return body!!
        }

        private fun getErrors(): StringBuilder {
            if (errors == null) {
                errors = StringBuilder()
            }
            return errors!!
        }

        /**
         * This leaves hasContent unchanged, so an error-only builder is never treated as filtered.
         */
        fun appendError(e: Throwable) {
            getErrors().append(Log.getStackTraceString(e)).append("\n")
        }

        fun appendPacket(packet: FrogPacket) {
            hasContent = true

            // The raw packet bytes are parsed as a BatchFrog, so a parse failure throws out of the
            // caller's block.
            val proto = FrogProto.BatchFrog.parseFrom(packet.getRawData())
            val filtered = proto.frogsList.filter {
                filters?.contains(it.url) != false
            }
            if (filtered.isNotEmpty()) {
                getBody().append(filtered.joinToString("\n") {
                    toReadable(it)
                }).append("\n")
            }
        }

        fun appendFrog(proto: FrogProto.Frog) {
            hasContent = true

            if (filters?.contains(proto.url) != false) {
                getBody().append(toReadable(proto)).append("\n")
            }
        }

        private fun toReadable(frog: FrogProto.Frog): String = if (!verbose) {
            "url: ${frog.url}, seq_id: ${frog.serverTimestamp}"
        } else {
            // LinkedHashMap keeps insertion order, so toString prints these keys in order as
            // {key=value, ...}. A custom extend whose key matches an earlier one, such as url,
            // overwrites that value.
            LinkedHashMap<String, String>().apply {
                put("timestamp", frog.clientTimestamp.toString())
                put("seq_id", frog.serverTimestamp.toString())
                put("url", frog.url)
                put("event_id", frog.eventId.toString())
                if (frog.hasUserId()) {
                    put("user_id", frog.userId.toString())
                }
                if (frog.hasRefPage()) {
                    put("ref_page", frog.refPage)
                }
                if (frog.hasDuration()) {
                    put("duration", "${frog.duration}")
                }
                if (frog.hasKeyFrom()) {
                    put("key_from", frog.keyFrom)
                }
                if (frog.sessionIdsCount > 0) {
                    val fmt = frog.sessionIdsList.joinToString(",", "[", "]") { "${it.key}=${it.value}" }
                    put("session_id", fmt)
                }
                frog.customExtendsList.forEach {
                    put(it.key, it.value)
                }
            }.toString()
        }
    }
}
