package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored Frog entry (a serialized BatchFrog entry) and when it was stored.
 */
@Entity(tableName = "packet_record")
class PacketRecord(val data: ByteArray, val timestamp: Long) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
