package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * Frog's open sessions: each named session gets an id when it begins, and every event carries the ids of the
 * sessions open when it is sent.
 */
class SessionManager(private val idProvider: () -> Long) {
    private val sessions = ConcurrentHashMap<String, Long>()

    fun beginSession(name: String) {
        sessions[name] = idProvider()
    }

    fun endSession(name: String) {
        sessions.remove(name)
    }

    fun sessionIds(): Map<String, Long>? = HashMap(sessions)
}
