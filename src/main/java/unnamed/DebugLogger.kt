package unnamed

/** Carp's debug messages, to logcat. */
object DebugLogger : Logger("Carp")
