package unnamed

/**
 * A [BaseLogger] under its own tag, with the event form the app calls: [logEvent] and [log] write an
 * info record of key/values.
 */
open class EventLogger(private val name: String) : BaseLogger() {
    override fun getTag(): String = name

    /**
     * Writes the entry to the offline file log alone, in every mode, as [debug] does; it is never uploaded.
     */
    fun offline(url: String, lazyBuild: (LogBuilder) -> String?) = debug(url, lazyBuild)

    fun logEvent(url: String, build: LogBuilder.() -> Unit) = info(url) { it.build(); null }

    /**
     * keyValues are key, value pairs; a last value without a key becomes the message.
     */
    fun log(event: String, vararg keyValues: String) = logEvent(event) {
        keyValues.toList().chunked(2).forEach { if (it.size == 2) putString(it[0], it[1]) else setMessage(it[0]) }
    }
}
