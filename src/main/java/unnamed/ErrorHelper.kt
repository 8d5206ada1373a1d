package unnamed

object ErrorHelper {
    /** The error's message, or its class name when it has none. */
    fun describe(error: Throwable): String = error.message ?: error.javaClass.name
}
