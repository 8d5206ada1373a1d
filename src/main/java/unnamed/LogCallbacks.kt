package unnamed

/**
 * The host's monitor of what the Clog pipeline drops; none is set by default.
 */
object LogCallbacks {
    interface Callback {
        fun onEntryTooLarge(eventName: String)

        fun onCacheFull()

        fun onUploadSizeExceeded(size: Long)
    }

    @Volatile
    var callback: Callback? = null

    fun current(): Callback? = callback
}
