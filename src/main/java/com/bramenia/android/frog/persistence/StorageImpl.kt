/*
 * Stores the entries of FrogPacket objects in a Room database as records stamped with clock.now(),
 * and returns them in size-limited batches on the IO dispatcher. Peek hands back a packet together
 * with a PeekToken that holds the ids of the records in that packet. The records stay stored until
 * that token is passed to deleteByPeekToken, so callers peek first and delete afterwards. If the
 * database cannot be built, enabled becomes false and every operation returns null or false
 * without touching storage. SQLException failures are logged and turned into those same results,
 * not thrown.
 */
package com.bramenia.android.frog.persistence

import android.content.Context
import android.database.SQLException
import androidx.room.Room
import com.bramenia.android.frog.model.FrogPacket
import com.bramenia.android.frog.utils.FrogDebugLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import unnamed.Clock
import unnamed.PacketRecord
import unnamed.Storage

/**
 * isRelease only picks the database file name, so release and non-release builds keep separate
 * stores.
 */
internal class StorageImpl(context: Context, private val clock: Clock, isRelease: Boolean) : Storage {

    /**
     * Only init writes this field, so once it is false it stays false for the life of the
     * instance.
     */
    private var enabled: Boolean = true

    private lateinit var database: StorageDatabase

    init {
        val databaseName = if (isRelease) {
            "frog_database"
        } else {
            "frog_database_dev"
        }
        try {
            database = Room.databaseBuilder(context, StorageDatabase::class.java, databaseName).build()
        } catch (e: SQLException) {
            // Fallback: Ignore incoming data.
            FrogDebugLogger.error("Init database failed, incoming data will not be persisted!") { appendError(e) }
            // The database stays uninitialized here, so peek, put, deleteByPeekToken and
            // cleanOutdatedData check enabled first and return before touching it.
            enabled = false
        }
    }

    override suspend fun peek(count: Int, limitSize: Int): Pair<FrogPacket?, Storage.Token> {
        if (!enabled) {
            FrogDebugLogger.info("Storage is disabled. Fetch no data.")
            // This token has null ids, so passing it to deleteByPeekToken returns false without
            // running a query.
            return null to PeekToken()
        }
        return withContext(Dispatchers.IO) {
            try {
                // count caps how many records the DAO returns, and limitSize may trim that list
                // further below.
                val records = database.getFrogEntryDao().peek(count)
                if (records.isNullOrEmpty()) {
                    return@withContext null to PeekToken()
                }
                // Take records while the accumulated size stays below limitSize; a negative limit means no limit.
                val eligibleRecords = mutableListOf<PacketRecord>()
                var calculatedSize = 0
                for (record in records) {
                    calculatedSize += record.data.size
                    // The size check includes the current record, so the total stays strictly
                    // below limitSize. With sizes 40, 50, 30 and limit 100, the running totals are
                    // 40, 90, 130, so two records are kept. The oldest record is always taken, so one
                    // at or above the limit goes alone instead of blocking the records behind it.
                    if (limitSize < 0 || calculatedSize < limitSize || eligibleRecords.isEmpty()) {
                        eligibleRecords += record
                    } else {
                        break
                    }
                }
                // The packet entries and the token ids come from the same eligibleRecords list, so
                // they match one to one and keep the DAO's order.
                val packet = FrogPacket(eligibleRecords.map { it.data })
                val ids = eligibleRecords.map { it.id }
                return@withContext packet to PeekToken(ids)
            } catch (e: SQLException) {
                FrogDebugLogger.error("Fetch data from storage failed!") { appendError(e) }
                return@withContext null to PeekToken()
            }
        }
    }

    override suspend fun put(packet: FrogPacket): Boolean {
        if (!enabled) {
            FrogDebugLogger.warning("Storage is disabled. Drop data!") { appendPacket(packet) }
            return false
        }
        return withContext(Dispatchers.IO) {
            try {
                // Each entry gets its own clock.now() stamp. A packet whose getEntries returns
                // null stores nothing and makes put return false.
                packet.getEntries()?.let { entries ->
                    val records = entries.map { record ->
                        PacketRecord(record, clock.now())
                    }
                    database.getFrogEntryDao().insertAll(records)
                    return@withContext true
                }
                return@withContext false
            } catch (e: IOException) {
                FrogDebugLogger.error("Save data to storage failed!") { appendError(e) }
                return@withContext false
            } catch (e: SQLException) {
                FrogDebugLogger.error("Save data to storage failed!") { appendError(e) }
                return@withContext false
            }
        }
    }

    /**
     * Only the ids captured by an earlier peek are removed, so records added after that peek
     * survive the delete.
     */
    override suspend fun deleteByPeekToken(token: Storage.Token): Boolean {
        if (!enabled) {
            FrogDebugLogger.info("Storage is disabled. Cannot delete data.")
            return false
        }
        // This rejects tokens from other Storage implementations and the empty tokens made by a
        // disabled or failed peek.
        if (token !is PeekToken || token.ids.isNullOrEmpty()) {
            FrogDebugLogger.info("PeekToken is invalid. Cannot delete data.")
            return false
        }
        return withContext(Dispatchers.IO) {
            try {
                database.getFrogEntryDao().deleteByIds(token.ids)
                return@withContext true
            } catch (e: SQLException) {
                FrogDebugLogger.error("Delete data by PeekToken failed!") { appendError(e) }
                return@withContext false
            }
        }
    }

    internal suspend fun cleanOutdatedData(dateBeforeInMillis: Long): Boolean {
        if (!enabled) {
            FrogDebugLogger.info("Storage is disabled. Cannot clean data.")
            return false
        }
        return withContext(Dispatchers.IO) {
            try {
                // The count that deleteBefore removes is not checked, so this returns true even
                // when no record matched the cutoff.
                database.getFrogEntryDao().deleteBefore(dateBeforeInMillis)
                return@withContext true
            } catch (e: SQLException) {
                FrogDebugLogger.error("Clean outdated data failed!") { appendError(e) }
                return@withContext false
            }
        }
    }

    /**
     * A null or empty ids list marks a token that deletes nothing.
     */
    class PeekToken(val ids: List<Long>? = null) : Storage.Token
}
