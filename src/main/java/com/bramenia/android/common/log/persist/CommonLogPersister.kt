/*
 * Keeps serialized log batches in a Room database and returns them as size-limited byte blobs. put
 * splits incoming bytes into header/entry batches and inserts each one. peek concatenates as many
 * stored pieces as fit and returns their entry ids, which the caller passes to remove once done.
 * All database work runs on the IO dispatcher, and a failed database build makes every call report
 * failure without touching the database.
 */
package com.bramenia.android.common.log.persist

import android.content.Context
import android.database.SQLException
import androidx.room.Room
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.InvalidProtocolBufferException
import com.bramenia.android.common.log.model.DataType
import com.bramenia.android.common.log.utils.splitAsCommonLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.CommonLogEntry
import unnamed.CommonLogHeader
import unnamed.LogPersister
import unnamed.Logger

class CommonLogPersister(
    context: Context,
    isRelease: Boolean
) : LogPersister {

    /**
     * Cleared only when the build throws; each public method checks it before using the lateinit
     * database.
     */
    private var enabled = true
    private lateinit var database: CommonLogDatabase

    init {
        val dbName = if (isRelease) "CommonLogV2Database" else "CommonLogV2Database_InHouse"
        try {
            database = Room.databaseBuilder(
                    context,
                    CommonLogDatabase::class.java,
                    dbName
            ).build()
        } catch (e: SQLException) {
            Logger.INSTANCE.error("Database init failed, disable data persisting.")
            enabled = false
        }
    }

    /**
     * count caps the entry rows read and limitSize the blob's byte length.
     */
    override suspend fun peek(count: Int, limitSize: Int): Pair<ByteArray?, List<Long>> {
        if (!enabled) {
            return Pair(null, emptyList())
        }

        return withContext(Dispatchers.IO) {
            try {
                val entries = database.getDao().queryGroupedEntries(limit = count)
                encodeEntries(entries, limitSize)
            } catch (e: SQLException) {
                Logger.INSTANCE.error("Query database entries failed.")
                Pair(null, emptyList())
            }
        }
    }

    override suspend fun clearOutdatedData(dateBefore: Long): Boolean {
        if (!enabled) {
            return false
        }

        return withContext(Dispatchers.IO) {
            try {
                database.getDao().deleteOutdated(dateBefore)
                true
            } catch (e: SQLException) {
                false
            }
        }
    }

    override suspend fun remove(ids: List<Long>): Boolean {
        if (!enabled) {
            return false
        }

        return withContext(Dispatchers.IO) {
            try {
                database.getDao().deleteEntries(ids)
                true
            } catch (e: SQLException) {
                false
            }
        }
    }

    override suspend fun put(data: ByteArray): Boolean {
        if (!enabled) {
            return false
        }

        return withContext(Dispatchers.IO) {
            try {
                // Each batch is its own transaction, so batches stored before a later failure stay
                // stored even though false is returned.
                parseBatches(data).forEach { (header, entries) ->
                    database.getDao().insertHeaderWithEntries(header, entries)
                }
                true
            } catch (e: InvalidProtocolBufferException) {
                false
            } catch (e: SQLException) {
                false
            }
        }
    }

    // Packs headers with their entries until the size limit is reached, then stops
    private fun encodeEntries(
        entries: List<Pair<CommonLogHeader, List<CommonLogEntry>>>,
        sizeLimit: Int
    ): Pair<ByteArray?, List<Long>> {
        if (entries.isEmpty()) {
            return null to emptyList()
        }

        var totalSize = 0
        val buffer = ArrayList<ByteArray>()
        val entryIds = ArrayList<Long>()

        outer@ for ((header, headerEntries) in entries) {
            if (headerEntries.isEmpty()) {
                continue
            }

            val headerSize = header.data.size
            val firstEntry = headerEntries.first()
            val entrySize = firstEntry.data.size
            // A header is only added together with its first entry, so no header goes out without
            // one. If the very first pair does not fit, the result is an empty array with no ids.
            if (totalSize + headerSize + entrySize > sizeLimit) {
                break
            }

            buffer.add(header.data)
            buffer.add(firstEntry.data)
            totalSize += headerSize + entrySize
            entryIds.add(firstEntry.id)

            for (entry in headerEntries.drop(1)) {
                if (totalSize + entry.data.size > sizeLimit) {
                    // This ends all packing: with limit 100, header 30 and entries 50 then 25, 30
                    // + 50 = 80 fits, 80 + 25 = 105 does not, so one id is returned.
                    break@outer
                }
                buffer.add(entry.data)
                totalSize += entry.data.size
                entryIds.add(entry.id)
            }
        }

        // totalSize equals the sum of the buffered pieces, so the raw writes, which carry no
        // length prefixes, fill the array exactly.
        val data = ByteArray(totalSize)
        val output = CodedOutputStream.newInstance(data)
        for (piece in buffer) {
            output.writeRawBytes(piece)
        }

        output.flush()

        return data to entryIds
    }

    private fun parseBatches(data: ByteArray): List<Pair<CommonLogHeader, List<CommonLogEntry>>> {
        val result = ArrayList<Pair<CommonLogHeader, List<CommonLogEntry>>>()
        var currHeader: CommonLogHeader? = null
        var currEntries = ArrayList<CommonLogEntry>()

        // A HEADER closes the previous batch and opens a new one, ENTRY pieces join the current
        // header, and UNKNOWN pieces are skipped.
        for ((type, bytes) in data.splitAsCommonLog()) {
            when (type) {
                DataType.HEADER -> {
                    // Entries read before the first header are dropped here, as the list is
                    // replaced with no header to pair them with.
                    currHeader?.let {
                        result.add(it to currEntries)
                    }

                    currHeader = CommonLogHeader(bytes)
                    currEntries = ArrayList()
                }

                DataType.ENTRY -> {
                    currEntries.add(CommonLogEntry(bytes))
                }

                DataType.UNKNOWN -> Unit
            }
        }

        // The last batch has no following header to close it; a header with no entries still
        // yields a batch.
        currHeader?.let {
            result.add(it to currEntries)
        }

        return result
    }
}
