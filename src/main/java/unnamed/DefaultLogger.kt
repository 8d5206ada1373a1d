package unnamed

/**
 * Frog's debug log in logcat, under the tag "Frog".
 */
class DefaultLogger : Logger("Frog")
