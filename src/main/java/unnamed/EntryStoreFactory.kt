package unnamed

import android.content.Context

object EntryStoreFactory {
    /** The in-memory store Carp batches its records in, [capacity] bytes. */
    @Suppress("UNUSED_PARAMETER")
    fun create(context: Context, isOnline: Boolean, capacity: Int): LogStore = ByteBufferStream(capacity)
}
