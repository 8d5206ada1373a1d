package unnamed

object DefaultTranslation {
    /** The screen's width: where a page waits off-screen before its container is laid out. */
    fun get(tag: String): Float = AppContextHolder.getAppContext().resources.displayMetrics.widthPixels.toFloat()
}
