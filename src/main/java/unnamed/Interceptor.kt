package unnamed

import com.bramenia.android.frog.model.FrogData

/**
 * Frog's event hook: returns the event to send (changed or not), or null to drop it.
 */
fun interface Interceptor {
    fun intercept(data: FrogData): FrogData?
}
