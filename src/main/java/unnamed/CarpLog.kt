package unnamed

import com.bramenia.android.carp.proto.CarpProto

/**
 * A stat event for Carp: its key (what a [LogFilter] judges) and its record, stamped with a sequence id and a time.
 */
interface CarpLog {
    fun key(): String

    fun toEntry(seqId: Long, now: Long): CarpProto.Entry
}

/** Decides which Carp keys are sent. */
interface LogFilter {
    fun accept(key: String): Boolean
}
