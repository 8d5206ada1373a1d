package com.bramenia.android.carp.persist

import android.content.Context
import android.database.SQLException
import androidx.room.Room
import com.bramenia.android.carp.utils.split
import com.bramenia.android.common.log.model.DataType
import java.io.ByteArrayOutputStream
import unnamed.DebugLogger

/**
 * Keeps the batches whose upload failed, entry by entry, until they are sent again or outdated.
 */
class CarpPersister(context: Context, isOnline: Boolean) {
    private val dao = Room.databaseBuilder(
        context,
        CarpDatabase::class.java,
        if (isOnline) "carp_database" else "carp_database_test"
    ).build().dao()

    fun deleteBefore(time: Long) = safely(Unit) { dao.deleteBefore(time) }

    /** Stores each entry of [data] (framed records, each batch led by its header). */
    fun save(data: ByteArray) = safely(Unit) {
        var header: ByteArray? = null
        val now = System.currentTimeMillis()
        dao.insert(data.split().mapNotNull { (type, bytes) ->
            if (type == DataType.HEADER) {
                header = bytes
                null
            } else header?.let { CarpEntryRecord(it, bytes, now) }
        }.toList())
    }

    /**
     * The oldest entries, at most [count] and [limitSize] bytes, framed again behind their headers, with their ids;
     * null data when nothing is stored.
     */
    fun loadPending(count: Int, limitSize: Int): Pair<ByteArray?, List<Long>> = safely(null to emptyList()) {
        val output = ByteArrayOutputStream()
        val ids = ArrayList<Long>()
        var lastHeader: ByteArray? = null
        for (record in dao.peek(count)) {
            val newHeader = lastHeader?.contentEquals(record.header) != true
            if (output.size() + record.data.size + (if (newHeader) record.header.size else 0) > limitSize) break
            if (newHeader) output.write(record.header)
            output.write(record.data)
            ids.add(record.id)
            lastHeader = record.header
        }
        (if (ids.isEmpty()) null else output.toByteArray()) to ids
    }

    fun deleteEntries(ids: List<Long>) = safely(Unit) { ids.chunked(500).forEach(dao::delete) }

    private inline fun <T> safely(fallback: T, block: () -> T): T = try {
        block()
    } catch (e: SQLException) {
        DebugLogger.error("Carp persister failed: $e")
        fallback
    }
}
