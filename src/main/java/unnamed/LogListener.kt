package unnamed

/**
 * Hears each forwarded log of a [BaseLogger]: its url, its params (reserved keys included) and the
 * forward tag.
 */
fun interface LogListener {
    fun onLog(url: String, params: Map<String, String>, extra: String?)
}
