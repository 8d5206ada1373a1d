/*
 * Stores log headers and their entries in two Room tables linked by the entry's header_id, and
 * reads and deletes them as groups. Inserts write the header first so its row id can be stamped on
 * the entries. Reads join entries to headers and regroup the flat rows. Each delete path removes
 * entries, then headers left empty, in one transaction.
 */
package com.bramenia.android.common.log.persist

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import unnamed.CommonLogEntry
import unnamed.CommonLogHeader
import unnamed.CommonLogJoinedRow

@Dao
abstract class CommonLogDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertHeader(headerItem: CommonLogHeader): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertEntries(entryItems: List<CommonLogEntry>)

    @Transaction
    open fun insertHeaderWithEntries(headerItem: CommonLogHeader, entryItems: List<CommonLogEntry>) {
        // The header's returned row id is written into every entry, which is what links them in
        // the join.
        val headerId = insertHeader(headerItem)
        entryItems.forEach {
            it.headerId = headerId
        }

        insertEntries(entryItems)
    }

    @Query("""
        SELECT entry.header_id as headerId, entry.id as entryId,
            header.data as headerData, entry.data as entryData
            FROM common_log_entry as entry
                INNER JOIN common_log_header as header ON entry.header_id = header.id
            LIMIT :limit
    """)
    /**
     * LIMIT counts entry rows, not headers, so a header's entries can be cut off part way.
     */
    abstract fun queryJoinedEntries(limit: Int): List<CommonLogJoinedRow>

    // Groups the joined rows by header, keeping the query order
    @Transaction
    open fun queryGroupedEntries(limit: Int): List<Pair<CommonLogHeader, List<CommonLogEntry>>> {
        val result = queryJoinedEntries(limit)
        // groupBy keeps first-seen key order; rows with header ids 7, 7, 3 give header 7 with two
        // entries, then header 3 with one.
        return result.groupBy { it.headerId }.map {
            CommonLogHeader(
                data = it.value.first().headerData,
                id = it.key
            ) to it.value.map { row ->
                CommonLogEntry(
                    headerId = row.headerId,
                    data = row.entryData,
                    id = row.entryId
                )
            }
        }
    }

    @Transaction
    open fun deleteOutdated(date: Long) {
        // Entries go first so that headers emptied by this delete are caught by the sweep.
        deleteEntriesBefore(date)
        deleteOrphanHeaders()
    }

    @Transaction
    open fun deleteEntries(entryIds: List<Long>) {
        // At most 100 ids go into each IN list.
        entryIds.chunked(100) { part ->
            deleteEntriesByIds(part)
        }

        deleteOrphanHeaders()
    }

    @Query("DELETE FROM common_log_entry WHERE timestamp < :date")
    abstract fun deleteEntriesBefore(date: Long)

    // Removes headers that no longer have any entries
    @Query("""
        DELETE FROM common_log_header WHERE id IN
            (SELECT headerId FROM
                (SELECT header.id as headerId, entry.id as entryId
                    FROM common_log_header as header
                        LEFT JOIN common_log_entry as entry ON header.id = entry.header_id
                    WHERE entryId IS NULL))
    """)
    /**
     * This also removes a header that was inserted with an empty entry list.
     */
    abstract fun deleteOrphanHeaders()

    @Query("DELETE FROM common_log_entry WHERE id IN (:entryIds)")
    abstract fun deleteEntriesByIds(entryIds: List<Long>)
}
