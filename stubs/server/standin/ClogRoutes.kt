/*
 * Stand-in for the Clog log servers: the host list at /tutor-clog/android/urls and the gzip stream
 * at /tutor-clog/android/log/v2/stream, whose body it splits into its type-framed records and keeps.
 */
package standin

import com.google.protobuf.CodedInputStream
import java.util.concurrent.CopyOnWriteArrayList

class ClogStandIn(server: StandInServer, hosts: List<String>) {
    /** One record as it arrived: its type byte (1 header, 2 entry) and its protobuf bytes. */
    class Frame(val type: Int, val bytes: ByteArray)

    /** The records of every stream upload that was answered 200, in order. */
    val frames = CopyOnWriteArrayList<Frame>()

    /** The code that stream uploads are answered with. */
    @Volatile
    var streamAnswer = 200

    init {
        server.route(URLS) { StandInServer.Reply(200, "{\"urls\":[${hosts.joinToString(",") { "\"$it\"" }}]}") }
        server.route(STREAM) { request ->
            if (streamAnswer == 200) {
                val input = CodedInputStream.newInstance(request.body)
                while (!input.isAtEnd) {
                    val type = input.readRawByte().toInt()
                    frames.add(Frame(type, input.readRawBytes(input.readRawVarint32())))
                }
            }
            StandInServer.Reply(streamAnswer, "")
        }
    }

    companion object {
        const val URLS = "/tutor-clog/android/urls"
        const val STREAM = "/tutor-clog/android/log/v2/stream"
    }
}

fun StandInServer.clogRoutes(hosts: List<String>) = ClogStandIn(this, hosts)
