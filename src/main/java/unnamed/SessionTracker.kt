package unnamed

import com.bramenia.android.frog.Frog
import com.zebra.flowinfinite.frog.FrogSession

/**
 * The app's Frog session: it begins once tracking starts, and a new one begins for a new user.
 */
object SessionTracker {
    @Volatile
    private var started = false

    fun start() {
        started = true
    }

    fun update(userChanged: Boolean) {
        if (!started) return
        val name = FrogSession.SESSION_EXAMPLE.sessionName
        if (userChanged) Frog.endSession(name)
        Frog.beginSession(name)
    }
}
