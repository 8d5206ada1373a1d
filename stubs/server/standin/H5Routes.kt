/*
 * Stand-in for the hosts that serve H5 resources (pages, scripts, styles) to batch downloads.
 */
package standin

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * GET /h5/<name> answers the text held for its path, or a 404. Answers wait until [gate] opens, so a test can
 * keep downloads in flight.
 */
fun StandInServer.h5Routes(gate: CountDownLatch = CountDownLatch(0)) = route("/h5/*") { request ->
    gate.await(10, TimeUnit.SECONDS)
    held[request.path]?.let { StandInServer.Reply(200, it, "application/octet-stream") } ?: StandInServer.Reply(404, "")
}
