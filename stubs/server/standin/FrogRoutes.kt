/*
 * Stand-in for the Frog collectors: the upload and the fast-test endpoints. Each checks the app's credentials
 * (X-App-Id and a Bearer token, else 401) and that the body is a BatchFrog (else 400); the server keeps every
 * body it gets, so a test reads the events back with frogs().
 */
package standin

import com.bramenia.android.frog.proto.FrogProto

const val FROG_UPLOAD = "/frog/v3/upload"
const val FROG_FAST_TEST = "/frog/v3/fast-test"

fun StandInServer.frogRoutes() {
    val collect = { request: StandInServer.Received ->
        when {
            request.headers["x-app-id"].isNullOrEmpty() || request.headers["authorization"]?.startsWith("Bearer ") != true ->
                StandInServer.Reply(401, "")
            runCatching { FrogProto.BatchFrog.parseFrom(request.body) }.isFailure -> StandInServer.Reply(400, "")
            else -> StandInServer.Reply(200, "")
        }
    }
    route(FROG_UPLOAD, collect)
    route(FROG_FAST_TEST, collect)
}

/** The events posted to [path], in the order they came. */
fun StandInServer.frogs(path: String = FROG_UPLOAD): List<FrogProto.Frog> =
    receivedAt(path).flatMap { FrogProto.BatchFrog.parseFrom(it.body).frogsList }
