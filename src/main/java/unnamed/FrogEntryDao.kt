/*
 * Room access to stored Frog packets. They are read oldest first by id, and deleted by id or by
 * age.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface FrogEntryDao {
    @Query("SELECT * FROM packet_record ORDER BY id LIMIT :count")
    fun peek(count: Int): List<PacketRecord>?

    @Insert
    fun insertAll(records: List<PacketRecord>)

    @Query("DELETE FROM packet_record WHERE id IN (:ids)")
    fun deleteByIds(ids: List<Long>)

    /**
     * Drops rows stored strictly before the given time.
     */
    @Query("DELETE FROM packet_record WHERE timestamp < :time")
    fun deleteBefore(time: Long)
}
