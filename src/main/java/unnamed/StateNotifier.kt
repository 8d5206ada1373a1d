/*
 * Declares the single-method listener that is told of each Boolean state change.
 */
package unnamed

interface StateNotifier {
    fun interface Listener {
        fun onStateChanged(state: Boolean)
    }
}
