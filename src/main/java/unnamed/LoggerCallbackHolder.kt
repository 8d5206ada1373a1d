package unnamed

/**
 * Holds the builder steps that a Java-facing logger collected, to be run on one [LogBuilder].
 */
interface LoggerCallbackHolder {
    val callbacks: Iterable<(LogBuilder) -> Unit>
}
