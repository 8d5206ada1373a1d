package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A persisted Header record of the Clog stream. */
@Entity(tableName = "common_log_header")
class CommonLogHeader(
    val data: ByteArray,
    @PrimaryKey(autoGenerate = true) val id: Long = 0
)

/** A persisted Entry record, with the header it was logged under and when it was saved. */
@Entity(tableName = "common_log_entry")
class CommonLogEntry(
    val data: ByteArray,
    @ColumnInfo(name = "header_id") var headerId: Long = 0,
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timestamp: Long = System.currentTimeMillis()
)

/** One row of the entry-header join. */
class CommonLogJoinedRow(
    val headerId: Long,
    val entryId: Long,
    val headerData: ByteArray,
    val entryData: ByteArray
)
