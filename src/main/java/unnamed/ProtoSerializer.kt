package unnamed

import com.bramenia.android.frog.proto.FrogProto

object ProtoSerializer {
    /**
     * One event as a BatchFrog entry (field 1, length-delimited), so that entries appended one after another
     * make a BatchFrog.
     */
    fun serialize(frog: FrogProto.Frog): ByteArray = FrogProto.BatchFrog.newBuilder().addFrogs(frog).build().toByteArray()
}
