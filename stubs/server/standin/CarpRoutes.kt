/*
 * Stand-in for the Carp stat servers: the host list at /tutor-carp/android/urls names this server, and the stat
 * stream at /tutor-carp/android/stat/stream takes the (unzipped) batches, splits their type-framed records and
 * keeps them; a batch that doesn't parse is refused with 400.
 */
package standin

import com.bramenia.android.carp.proto.CarpProto
import com.google.protobuf.CodedInputStream
import com.google.protobuf.MessageLite
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

const val CARP_HOSTS = "/tutor-carp/android/urls"
const val CARP_STREAM = "/tutor-carp/android/stat/stream"

/** Serves Carp; returns the records (CarpProto.Header or CarpProto.Entry) of the accepted batches as they arrive. */
fun StandInServer.carpRoutes(): List<MessageLite> {
    val records = CopyOnWriteArrayList<MessageLite>()
    held[CARP_HOSTS] = """{"urls":["${baseUrl.trimEnd('/')}"]}"""
    route(CARP_STREAM) { request ->
        try {
            val input = CodedInputStream.newInstance(request.body)
            val batch = ArrayList<MessageLite>()
            while (!input.isAtEnd) {
                val type = input.readRawByte().toInt()
                val body = input.readBytes()
                batch.add(if (type == 1) CarpProto.Header.parseFrom(body) else CarpProto.Entry.parseFrom(body))
            }
            records.addAll(batch)
            StandInServer.Reply(200, "{}")
        } catch (e: IOException) {
            StandInServer.Reply(400, "{}")
        }
    }
    return records
}
