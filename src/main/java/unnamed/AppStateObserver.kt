package unnamed

/**
 * Told by AppStateObservable when the app goes to the background (false) and back (true).
 */
fun interface AppStateObserver {
    fun onForegroundChanged(foreground: Boolean)
}
