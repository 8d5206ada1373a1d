/*
 * Stand-in for the app's servers (Clog, Carp and Frog collectors, host lists, app config, device and push
 * registration, the H5 HTTP proxy's target). The real servers can't be reached from here: this one runs on
 * a free loopback port, stores what it receives and serves what it holds. Tests and the start command start
 * it and point the app's own settings at it.
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

class StandInServer : AutoCloseable {
    /** One request as it arrived; a gzip body is kept unzipped. */
    class Received(
        val method: String,
        val path: String,
        val query: String?,
        val headers: Map<String, String>,
        val body: ByteArray
    ) {
        val text get() = String(body)
    }

    class Reply(val code: Int, val body: ByteArray, val contentType: String = "application/json") {
        constructor(code: Int, body: String, contentType: String = "application/json") :
            this(code, body.toByteArray(), contentType)
    }

    val received = CopyOnWriteArrayList<Received>()

    /** What a GET of a path is answered with when no route serves it. */
    val held = ConcurrentHashMap<String, String>()

    /** When set, every request is answered with this HTTP code (after it is recorded). */
    @Volatile
    var failWith = 0

    private val routes = ConcurrentHashMap<String, (Received) -> Reply>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    /** Serves [path] (or, when it ends with '*', every path below it) with [handler]. */
    fun route(path: String, handler: (Received) -> Reply) {
        routes[path] = handler
    }

    fun receivedAt(path: String) = received.filter { it.path == path }

    private fun answer(exchange: HttpExchange) {
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        var body = exchange.requestBody.readBytes()
        if (headers["content-encoding"] == "gzip" && body.isNotEmpty()) {
            body = GZIPInputStream(ByteArrayInputStream(body)).readBytes()
        }
        val request = Received(exchange.requestMethod, exchange.requestURI.path, exchange.requestURI.rawQuery, headers, body)
        received.add(request)
        val reply = when {
            failWith != 0 -> Reply(failWith, "{}")
            else -> handlerFor(request.path)?.invoke(request)
                ?: held[request.path]?.let { Reply(200, it) }
                ?: if (request.method == "GET") Reply(404, "{}") else Reply(200, "{}")
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
    }

    private fun handlerFor(path: String) = routes[path]
        ?: routes.entries.firstOrNull { it.key.endsWith("*") && path.startsWith(it.key.dropLast(1)) }?.value

    override fun close() = server.stop(0)
}
