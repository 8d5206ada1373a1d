package com.bramenia.android.carp.persist

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.RoomDatabase

/** One framed entry record of a failed upload, with the framed header it was logged under. */
@Entity(tableName = "carp_entry")
class CarpEntryRecord(
    val header: ByteArray,
    val data: ByteArray,
    val timestamp: Long,
    @PrimaryKey(autoGenerate = true) val id: Long = 0
)

@Dao
interface CarpDao {
    @Insert
    fun insert(records: List<CarpEntryRecord>)

    /**
     * Ids grow with each insert, so ordering by id returns the earliest saved entries first.
     */
    @Query("SELECT * FROM carp_entry ORDER BY id LIMIT :limit")
    fun peek(limit: Int): List<CarpEntryRecord>

    /**
     * CarpPersister.deleteEntries passes at most 500 ids per call.
     */
    @Query("DELETE FROM carp_entry WHERE id IN (:ids)")
    fun delete(ids: List<Long>)

    @Query("DELETE FROM carp_entry WHERE timestamp < :time")
    fun deleteBefore(time: Long)
}

@Database(entities = [CarpEntryRecord::class], version = 1, exportSchema = false)
abstract class CarpDatabase : RoomDatabase() {
    abstract fun dao(): CarpDao
}
