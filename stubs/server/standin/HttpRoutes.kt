/*
 * Stand-in routes for the app's own API server (part of the stand-in server, StandInServer.kt): device
 * registration, which assigns ids (push token registration needs no route: the server records it), and an
 * echo that the H5 proxy's requests can be sent to.
 */
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.atomic.AtomicInteger

fun StandInServer.httpRoutes() {
    val deviceIds = AtomicInteger()
    // A device gets the next id and is answered with itself.
    route("/devices") { request ->
        val device = JsonParser.parseString(request.text).asJsonObject
        device.addProperty("id", deviceIds.incrementAndGet())
        StandInServer.Reply(200, device.toString())
    }
    // Answers any request below /echo/ with what it was.
    route("/echo/*") { request ->
        StandInServer.Reply(200, JsonObject().apply {
            addProperty("method", request.method)
            addProperty("path", request.path)
            addProperty("query", request.query)
            addProperty("body", request.text)
        }.toString())
    }
}
